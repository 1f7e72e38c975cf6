// Entry point of the local replacement servers: listens on 127.0.0.1:80 (http) and
// 127.0.0.1:443 (https, certificate from run/) and hands each request to the replacement for
// the host it names (Host header): the school portal, the bus-tracking service, the realtime
// databases, or Google's store page / video API / thumbnails. Started by start.sh.
'use strict';
const fs = require('fs');
const net = require('net');
const http = require('http');
const https = require('https');
const path = require('path');
const { reset } = require('./lib/state');
const portal = require('./lib/portal');
const bus = require('./lib/bus');
const rtdb = require('./lib/rtdb');
const google = require('./lib/google');
const U = require('./lib/util');

const RUN = path.join(__dirname, 'run');
const GOOGLE = ['play.google.com', 'www.google.com', 'google.com', 'www.googleapis.com', 'i.ytimg.com'];

function route(host) {
  if (host === 'portal.example' || host === 'localhost' || host === '127.0.0.1') return portal;
  if (host === 'bus-tracking.example') return bus;
  if (rtdb.isDbHost(host)) return rtdb;
  if (GOOGLE.includes(host)) return google;
  return null;
}

const hostOf = (req) => String(req.headers.host || '').replace(/:\d+$/, '').toLowerCase();

async function onRequest(req, res, closeAfter) {
  if (closeAfter) res.setHeader('Connection', 'close');
  const host = hostOf(req);
  const body = await U.readBody(req);
  const url = new URL(req.url, `http://${host || 'localhost'}`);
  console.log(new Date().toISOString(), req.method, host, req.url);
  const target = route(host);
  try {
    if (!target) return U.send(res, 404, `No server for host ${host}`);
    return target.handle(req, res, url, body, host);
  } catch (e) {
    console.error(e);
    return U.send(res, 500, `Server error: ${e.message}`);
  }
}

reset();

// http: the app builds some URLs from raw values ("boxcarToken=Token not fetched"), which the
// JVM sends with spaces in the request line and Node's parser rejects. A small TCP front on :80
// percent-encodes such characters in the first request line and passes the connection on to
// the real http server; replies carry "Connection: close", so each connection holds one request.
const inner = http.createServer((req, res) => onRequest(req, res, true));
inner.listen(0, '127.0.0.1', () => {
  const innerPort = inner.address().port;
  net.createServer((sock) => {
    let buf = Buffer.alloc(0);
    sock.on('error', () => {});
    const onData = (chunk) => {
      buf = Buffer.concat([buf, chunk]);
      const eol = buf.indexOf('\r\n');
      if (eol < 0 && buf.length < 65536) return;
      sock.removeListener('data', onData);
      sock.pause();
      const end = eol < 0 ? buf.length : eol;
      const parts = buf.slice(0, end).toString('latin1').split(' ');
      let line = parts.join(' ');
      if (parts.length >= 3) {
        const target = parts.slice(1, -1).join(' ').replace(/[^\x21-\x7e]/g, (c) => encodeURIComponent(c));
        line = `${parts[0]} ${target} ${parts[parts.length - 1]}`;
      }
      const up = net.connect(innerPort, '127.0.0.1', () => {
        up.write(Buffer.concat([Buffer.from(line, 'latin1'), buf.slice(end)]));
        sock.pipe(up); up.pipe(sock);
        sock.resume();
      });
      up.on('error', () => sock.destroy());
    };
    sock.on('data', onData);
  }).listen(80, '127.0.0.1', () => console.log('http on 127.0.0.1:80'));
});

const secure = https.createServer({
  key: fs.readFileSync(path.join(RUN, 'server.key')),
  cert: fs.readFileSync(path.join(RUN, 'server.crt')),
}, (req, res) => onRequest(req, res, false));
secure.on('upgrade', (req, socket, head) => {
  const host = hostOf(req);
  if (rtdb.isDbHost(host)) return rtdb.upgrade(req, socket, head, host);
  socket.destroy();
});
secure.listen(443, '127.0.0.1', () => console.log('https on 127.0.0.1:443'));

fs.writeFileSync(path.join(RUN, 'server.pid'), String(process.pid));
process.on('SIGTERM', () => process.exit(0));
