// Replacement for the two realtime databases (hosts <name>.firebaseio.com): the bus tracker's
// config database and the school's fleet database. One firebase-server instance per host speaks
// the realtime protocol over wss (upgrades routed here by Host); a small REST handler
// (GET/PUT/PATCH/POST/DELETE on <path>.json) reads and writes the same instance's data, so REST
// writes reach the realtime listeners. Contents are computed from seed/school.json and
// seed/bus.json at every reset (times relative to now).
'use strict';
const FirebaseServer = require('firebase-server');
const { onReset } = require('./state');
const U = require('./util');

const instances = {}; // host name -> FirebaseServer

function configData(s) {
  return {
    gapns: { [s.gapn]: { fbid: s.fbid, name: s.name } },
    access: { [s.gapn]: { app: { [s.trackerAppId]: s.accessLevel } } },
  };
}

function fleetData(s, bus) {
  const now = Date.now();
  const strip = (points) => points.map(({ in: _i, out: _o, ...p }) => p);
  const routes = {}, locations = {}, alerts = {};
  for (const [vid, r] of Object.entries(bus.routes)) routes[vid] = { p: strip(r.p), d: strip(r.d) };
  for (const [vid, fixes] of Object.entries(bus.fixes)) {
    locations[vid] = {};
    fixes.forEach(({ secondsAgo, ...f }, i) => { locations[vid][`l${i + 1}`] = { ...f, t: now - secondsAgo * 1000 }; });
  }
  for (const [vid, e] of Object.entries(bus.lastStopEvent)) {
    const { secondsAgo, ...rest } = e;
    alerts[vid] = { ...rest, ti: now - secondsAgo * 1000 };
  }
  return {
    [s.gapn]: {
      Data: { Vehicles: { buses: bus.buses }, Routes: routes },
      DLoc: locations,
      DLin: bus.loggedIn,
      DCnf: bus.schedules,
      DAex: alerts,
    },
  };
}

function load(st) {
  const data = {
    [`solravex-config.firebaseio.com`]: configData(st.school),
    [`${st.school.fbid}.firebaseio.com`]: fleetData(st.school, st.bus),
  };
  for (const [host, value] of Object.entries(data)) {
    if (!instances[host]) instances[host] = new FirebaseServer({ noServer: true }, host, value);
    else instances[host].baseRef.set(value); // never resolves (offline db): do not await
  }
}
onReset(load);

const isDbHost = (host) => !!instances[host];

function upgrade(req, socket, head, host) {
  const inst = instances[host];
  if (!inst) return socket.destroy();
  inst.wss.handleUpgrade(req, socket, head, (ws) => inst.wss.emit('connection', ws, req));
}

// REST: https://<host>/<path>.json
function handle(req, res, url, body, host) {
  const inst = instances[host];
  if (!url.pathname.endsWith('.json')) return U.json(res, { error: 'Not found' }, 404);
  const path = url.pathname.slice(1, -5).split('/').filter(Boolean).map(decodeURIComponent).join('/');
  const ref = path ? inst.baseRef.child(path) : inst.baseRef;
  let value = null;
  try {
    if (['PUT', 'PATCH', 'POST'].includes(req.method)) value = JSON.parse(body);
    switch (req.method) {
      case 'GET': return ref.once('value', (snap) => U.json(res, snap.val()));
      case 'PUT': ref.set(value); return U.json(res, value);
      case 'PATCH': ref.update(value); return U.json(res, value);
      case 'POST': return U.json(res, { name: ref.push(value).key });
      case 'DELETE': ref.remove(); return U.json(res, null);
      default: return U.json(res, { error: 'Method not allowed' }, 405);
    }
  } catch (e) {
    return U.json(res, { error: e.message }, 400);
  }
}

module.exports = { handle, upgrade, isDbHost };
