// The live data of all replacement servers: a fresh copy of seed/*.json (one property per file,
// e.g. state.news from seed/news.json) plus what the app sent since (device bindings, push
// tokens). Also the test hooks' operations: reset, add to a collection, set a field.
'use strict';
const fs = require('fs');
const path = require('path');

const SEED = path.join(__dirname, '..', 'seed');
const state = {};
const resetListeners = [];

function reset() {
  for (const key of Object.keys(state)) delete state[key];
  for (const file of fs.readdirSync(SEED).filter((f) => f.endsWith('.json'))) {
    state[file.replace(/\.json$/, '')] = JSON.parse(fs.readFileSync(path.join(SEED, file), 'utf8'));
  }
  state.pushTokens = []; // registrationservice_save
  resetListeners.forEach((fn) => fn(state));
}

// Array items are addressed by one of their identifying fields, or else by index.
const ID_FIELDS = ['id', 'studentId', 'trno', 'intellinectid', 'mobile', 'videoId', 'name'];
function child(container, key) {
  if (Array.isArray(container)) {
    const hit = container.find((item) => item && ID_FIELDS.some((f) => item[f] !== undefined && String(item[f]) === key));
    return hit !== undefined ? hit : container[Number(key)];
  }
  return container == null ? undefined : container[key];
}

// path: "students.5001.bloodGroup" or ["store", "com.x.y", "version"].
function set(pathSpec, value) {
  const parts = Array.isArray(pathSpec) ? pathSpec.map(String) : String(pathSpec).split('.');
  let target = state;
  for (const p of parts.slice(0, -1)) {
    target = child(target, p);
    if (target == null || typeof target !== 'object') throw new Error(`no such path: ${parts.join('.')}`);
  }
  const last = parts[parts.length - 1];
  if (Array.isArray(target)) {
    const hit = child(target, last);
    const i = target.indexOf(hit);
    if (i < 0) throw new Error(`no such item: ${parts.join('.')}`);
    target[i] = value;
  } else {
    target[last] = value;
  }
  return value;
}

// Appends an item; numeric id/trno is given the next free number when missing.
function add(collection, item) {
  const list = state[collection];
  if (!Array.isArray(list)) throw new Error(`no such collection: ${collection}`);
  for (const f of ['id', 'trno']) {
    if (list.length && typeof list[0][f] === 'number' && item[f] === undefined) {
      item[f] = Math.max(...list.map((x) => Number(x[f]) || 0)) + 1;
    }
  }
  list.push(item);
  return item;
}

module.exports = { state, reset, set, add, onReset: (fn) => resetListeners.push(fn) };
