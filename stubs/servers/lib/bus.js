// Replacement for the bus-tracking web service (host bus-tracking.example):
// POST /bus_tracking_ws/login_drivool.php (which bus a child rides) and
// GET /bus_tracking_ws/vees/?id=&type=&gapn= (a vehicle's stop arrival/departure log).
// Computed from seed/students.json (each child's "bus") and seed/bus.json (routes with the
// usual HH:mm at each stop, replayed over the last few weekdays with a per-day jitter).
'use strict';
const { state } = require('./state');
const U = require('./util');

function loginDrivool(f, res) {
  if (f.action !== 'login_drivool') return U.json(res, { status: false, response: 'Invalid action' });
  const s = state.students.find((x) => x.intellinectid === String(f.intellinectsid || ''));
  if (!s) return U.json(res, { status: false, response: 'No student found for this ID' });
  const bus = s.bus && state.bus.buses.find((b) => b.id === s.bus.vehicle);
  if (!bus) return U.json(res, { status: false, response: `Bus tracking is not available for ${s.name}: no school bus assigned` });
  return U.json(res, {
    status: true,
    gapn: state.school.gapn,
    SHOWONLY: JSON.stringify([bus.id]),
    PICKUPDROPPOINTS: JSON.stringify({ [bus.id]: { p: s.bus.p, d: s.bus.d } }),
    ZOOMTO: bus.id,
  });
}

// The last n weekdays (Mon-Sat) before today, newest first.
function pastWeekdays(n) {
  const days = [];
  const d = new Date(); d.setHours(0, 0, 0, 0);
  while (days.length < n) {
    d.setDate(d.getDate() - 1);
    if (d.getDay() !== 0) days.push(new Date(d));
  }
  return days;
}

// {stops:[{si, ti, tt}]}: tt 1 = reached the stop, 2 = left it.
function stopLog(q) {
  const route = state.bus.routes[q.id];
  const points = q.gapn === state.school.gapn && route && route[q.type];
  if (!points) return { stops: [] };
  const { weekdaysBack, jitterMinutes } = state.bus.stopLog;
  const stops = [];
  pastWeekdays(weekdaysBack).forEach((day, i) => {
    const jitter = (jitterMinutes[i % jitterMinutes.length] || 0) * 60000;
    for (const p of points.filter((x) => x.id && x.in)) {
      const at = (hhmm) => U.dayDate({ date: U.ymd(day) }, hhmm).getTime() + jitter;
      stops.push({ si: p.id, ti: at(p.in), tt: 1 });
      if (p.out) stops.push({ si: p.id, ti: at(p.out), tt: 2 });
    }
  });
  return { stops };
}

function handle(req, res, url, body) {
  const p = url.pathname;
  if (p === '/bus_tracking_ws/login_drivool.php') {
    return loginDrivool({ ...Object.fromEntries(url.searchParams), ...U.parseForm(body) }, res);
  }
  if (p === '/bus_tracking_ws/vees/' || p === '/bus_tracking_ws/vees' || p === '/bus_tracking_ws/vees/index.php') {
    return U.json(res, stopLog(Object.fromEntries(url.searchParams)));
  }
  return U.json(res, { status: false, response: 'Not found' }, 404);
}

module.exports = { handle };
