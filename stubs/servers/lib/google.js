// Replacement for the outside pages the app reads at Google's hosts: the store page
// (play.google.com/store/apps/details, from seed/store.json), the video search API
// (www.googleapis.com/youtube/v3/search, from seed/videos.json and the channel id/key in
// seed/school.json), video thumbnails (i.ytimg.com/vi/<id>/default.jpg) and a plain 200 for
// google.com / www.google.com (the connectivity check only resolves the name).
'use strict';
const { state } = require('./state');
const U = require('./util');

function storePage(q, res) {
  const app = state.store[q.id];
  if (!app) return U.html(res, U.page('Not Found', "<p>We're sorry, the requested URL was not found on this server.</p>"), 404);
  return U.html(res, U.page(app.title || q.id, `<div class="details">\n<div itemprop="name">${U.esc(app.title || q.id)}</div>\n` +
    `<div>Current Version</div><div itemprop="softwareVersion"> ${U.esc(app.version)} </div>\n` +
    `<div>Package</div><div>${U.esc(q.id)}</div>\n</div>`));
}

function videoSearch(q, res) {
  const yt = state.school.youtube;
  if (q.key !== yt.key) {
    return U.json(res, { error: { code: 400, message: 'API key not valid. Please pass a valid API key.', errors: [{ reason: 'badRequest' }] } }, 400);
  }
  const videos = q.channelId === yt.channelId ? state.videos : [];
  const max = Math.min(Number(q.maxResults) || 5, 50);
  const items = videos.map((v) => [v, U.dayDate(v)]).sort((a, b) => b[1] - a[1]).slice(0, max).map(([v, d]) => ({
    kind: 'youtube#searchResult',
    id: { kind: 'youtube#video', videoId: v.videoId },
    snippet: {
      publishedAt: d.toISOString().replace(/\.\d{3}Z$/, 'Z'), channelId: yt.channelId, title: v.title,
      description: v.description, channelTitle: state.school.name,
      thumbnails: { default: { url: `https://i.ytimg.com/vi/${v.videoId}/default.jpg`, width: 120, height: 90 } },
    },
  }));
  return U.json(res, { kind: 'youtube#searchListResponse', regionCode: 'IN', pageInfo: { totalResults: items.length, resultsPerPage: max }, items });
}

function handle(req, res, url, body, host) {
  const q = Object.fromEntries(url.searchParams);
  if (host === 'play.google.com') {
    if (url.pathname === '/store/apps/details') return storePage(q, res);
    return U.html(res, U.page('Store', '<p>Store</p>'));
  }
  if (host === 'www.googleapis.com') {
    if (url.pathname === '/youtube/v3/search') return videoSearch(q, res);
    return U.json(res, { error: { code: 404, message: 'Not Found' } }, 404);
  }
  if (host === 'i.ytimg.com') {
    const m = /^\/vi\/([^/]+)\/[a-z]*default\.jpg$/.exec(url.pathname);
    const v = m && state.videos.find((x) => x.videoId === m[1]);
    if (v) return U.send(res, 200, U.png(v.color, 120, 90), 'image/png');
    return U.send(res, 404, 'Not Found');
  }
  return U.html(res, U.page('Google', '<p>Search</p>'));
}

module.exports = { handle };
