// Shared helpers for the local replacement servers: dates relative to today, request bodies,
// replies, and small generated files (solid-colour PNG images, one-page PDFs).
'use strict';
const zlib = require('zlib');

const pad = (n) => String(n).padStart(2, '0');

// A seed item's date: an explicit "date" (yyyy-MM-dd) or "day" = offset in days from today
// (negative = past), plus an optional "time" (HH:mm or HH:mm:ss).
function dayDate(item, timeField) {
  const time = (timeField !== undefined ? timeField : item.time) || '00:00:00';
  let d;
  if (item.date) {
    const [y, m, dd] = item.date.split('-').map(Number);
    d = new Date(y, m - 1, dd);
  } else {
    d = new Date();
    d.setHours(0, 0, 0, 0);
    d.setDate(d.getDate() + (item.day || 0));
  }
  const [h, mi, s] = time.split(':').map(Number);
  d.setHours(h || 0, mi || 0, s || 0, 0);
  return d;
}

const ymd = (d) => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
const dmy = (d) => `${pad(d.getDate())}-${pad(d.getMonth() + 1)}-${d.getFullYear()}`;
const hms = (d) => `${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;

// Reads "yyyy-MM-dd" or "dd-MM-yyyy"; anything else means today.
function parseDay(text) {
  const today = new Date();
  today.setHours(0, 0, 0, 0);
  if (!text) return today;
  let m = /^(\d{4})-(\d{1,2})-(\d{1,2})/.exec(text);
  if (m) return new Date(+m[1], +m[2] - 1, +m[3]);
  m = /^(\d{1,2})-(\d{1,2})-(\d{4})/.exec(text);
  if (m) return new Date(+m[3], +m[2] - 1, +m[1]);
  return today;
}

function readBody(req) {
  return new Promise((resolve) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks).toString('utf8')));
  });
}

// Form bodies are parsed whatever the Content-Type says (the bus client sends none).
const parseForm = (text) => Object.fromEntries(new URLSearchParams(text));

function send(res, status, body, type) {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(String(body), 'utf8');
  res.writeHead(status, { 'Content-Type': type || 'text/plain; charset=utf-8', 'Content-Length': buf.length });
  res.end(buf);
}
const json = (res, obj, status) => send(res, status || 200, JSON.stringify(obj), 'application/json; charset=utf-8');
const html = (res, body, status) => send(res, status || 200, body, 'text/html; charset=utf-8');

const esc = (s) => String(s == null ? '' : s).replace(/[&<>"']/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' }[c]));

function page(title, body) {
  return `<!DOCTYPE html>\n<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">` +
    `<title>${esc(title)}</title></head>\n<body>\n<h1>${esc(title)}</h1>\n${body}\n</body></html>\n`;
}

// CRC-32 as PNG chunks need it.
const CRC = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}

// A plain solid-colour RGB PNG; colour "#rrggbb".
function png(color, width, height) {
  const w = width || 64, h = height || w;
  const rgb = [1, 3, 5].map((i) => parseInt((color || '#888888').substr(i, 2), 16));
  const row = Buffer.alloc(1 + w * 3);
  for (let x = 0; x < w; x++) rgb.forEach((v, i) => { row[1 + x * 3 + i] = v; });
  const raw = Buffer.concat(Array(h).fill(row));
  const chunk = (type, data) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type, 'ascii'), data]);
    const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(td));
    return Buffer.concat([len, td, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4);
  ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

// A one-page PDF showing the given lines of text.
function pdf(lines) {
  const text = lines.map((l, i) => `BT /F1 14 Tf 50 ${780 - i * 22} Td (${String(l).replace(/[\\()]/g, '\\$&')}) Tj ET`).join('\n');
  const objs = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
    `<< /Length ${Buffer.byteLength(text)} >>\nstream\n${text}\nendstream`,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
  ];
  let out = '%PDF-1.4\n';
  const offsets = objs.map((o, i) => { const at = Buffer.byteLength(out); out += `${i + 1} 0 obj\n${o}\nendobj\n`; return at; });
  const xref = Buffer.byteLength(out);
  out += `xref\n0 ${objs.length + 1}\n0000000000 65535 f \n` + offsets.map((o) => `${String(o).padStart(10, '0')} 00000 n \n`).join('');
  out += `trailer\n<< /Size ${objs.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

// The content of a named attachment, made from its name: .pdf, .png or text.
function fileFor(name, heading) {
  const title = name.replace(/\.[^.]+$/, '').replace(/[-_]/g, ' ');
  if (/\.pdf$/i.test(name)) return { type: 'application/pdf', body: pdf([heading, title, `File: ${name}`]) };
  if (/\.png$/i.test(name)) {
    let hash = 0; for (const ch of name) hash = (hash * 31 + ch.charCodeAt(0)) >>> 0;
    return { type: 'image/png', body: png('#' + (hash & 0xffffff).toString(16).padStart(6, '0'), 96, 64) };
  }
  return { type: 'text/plain; charset=utf-8', body: Buffer.from(`${heading}\n${title}\n`, 'utf8') };
}

module.exports = { pad, dayDate, ymd, dmy, hms, parseDay, readBody, parseForm, send, json, html, esc, page, png, pdf, fileFor };
