// Replacement for the school portal (host portal.example): the web service
// /dashboard/WS/index_main.php (GET, by "action") and Student_api.php (POST form, by "action"),
// the attachment files and child photos it names, the school's information pages, the
// Evaluation and Learning facility pages, and the test hooks under /__admin/.
// Every reply is computed from the live state (seed + what the app sent).
'use strict';
const { state, reset, set, add } = require('./state');
const U = require('./util');

const BASE = 'http://portal.example';
const MONTHS = ['January', 'February', 'March', 'April', 'May', 'June', 'July', 'August', 'September', 'October', 'November', 'December'];

// ---- lookups -------------------------------------------------------------------------------
const school = () => state.school;
const isSchool = (id) => String(id) === school().id;
const parentByMobile = (m) => state.parents.list.find((p) => p.mobile === String(m || '').trim());
const parentById = (id) => state.parents.list.find((p) => String(p.id) === String(id));
const studentById = (id) => state.students.find((s) => s.studentId === String(id));
const studentByIntellinectId = (id) => state.students.find((s) => s.intellinectid === String(id || ''));
const childrenOf = (parent) => (parent ? parent.children.map(studentById).filter(Boolean) : []);
const photoUrl = (s) => `${BASE}/photos/${s.studentId}.png`;
// Attachment text: a JSON array of URL-encoded URLs.
const attachments = (item) => (item.image !== undefined ? item.image : item.postAttachment !== undefined ? item.postAttachment
  : JSON.stringify((item.files || []).map((f) => encodeURIComponent(`${BASE}/files/${f}`))));

// "Q" requests: the user (by userId) in that school, and that user's children.
function userChildren(q) {
  if (!isSchool(q.SCHOOL_ID)) return [];
  return childrenOf(parentById(q.userId));
}
const sameClass = (c, item) => item.standard === c.schoolClass && (item.division === undefined || item.division === c.schoolDiv);
const forChildren = (list, q, match) => { const kids = userChildren(q); return list.filter((item) => kids.some((c) => match(c, item))); };
const newestFirst = (list, when) => list.map((x) => [x, when(x)]).sort((a, b) => b[1] - a[1]);

// class_details text: every board/class of the school, or the facility's own list.
function classDetails(fac) {
  const list = fac.classes === 'all' ? school().boards.map((b) => ({ board: b.board, class: b.classes })) : fac.classes;
  return JSON.stringify(list);
}

// Daily attendance of a child: per seed month ("month" = offset from this month) Sundays are
// "w"; the n-th school day (Mon-Sat) has the status listed under schoolDays["n"], else the
// month's default. No days after today.
function attendance(student) {
  const today = new Date();
  return (student.attendance || []).map((spec) => {
    const first = new Date(today.getFullYear(), today.getMonth() + spec.month, 1);
    const y = first.getFullYear(), m = first.getMonth();
    let last = new Date(y, m + 1, 0).getDate();
    if (y === today.getFullYear() && m === today.getMonth()) last = today.getDate();
    if (first > today) last = 0;
    const daily = {};
    let n = 0;
    for (let d = 1; d <= last; d++) {
      if (new Date(y, m, d).getDay() === 0) { daily[String(d)] = 'w'; continue; }
      n++;
      daily[String(d)] = (spec.schoolDays && spec.schoolDays[String(n)]) || spec.default || 'p';
    }
    return { month: m + 1, year: y, daily_details: daily };
  }).filter((r) => Object.keys(r.daily_details).length).sort((a, b) => a.year - b.year || a.month - b.month);
}

// Month counts: present = days "p" + half of the days "hd"; working = days not h/w/o/1.
function monthCounts(student) {
  return attendance(student).map((r) => {
    const st = Object.values(r.daily_details).map((s) => s.toLowerCase());
    const present = st.filter((s) => s === 'p').length + st.filter((s) => s === 'hd').length / 2;
    const working = st.filter((s) => !['h', 'w', 'o', '1'].includes(s)).length;
    return { month: MONTHS[r.month - 1], presentDays: String(present), workingDays: String(working), monthPOS: r.month };
  });
}

function termEndDate() {
  const [d, m] = school().termEnd.split('-').map(Number);
  const today = new Date(); today.setHours(0, 0, 0, 0);
  let end = new Date(today.getFullYear(), m - 1, d);
  if (end < today) end = new Date(today.getFullYear() + 1, m - 1, d);
  return U.dmy(end);
}

function loginObject(parent) {
  const kids = childrenOf(parent);
  return {
    message: 'Login successful',
    valid: true,
    user: {
      id: parent.id, userId: parent.userId, displayName: parent.displayName, mobileNumber: parent.mobile,
      password: parent.password, parent_table_id: parent.parent_table_id, guardian: true, student: false,
      role: parent.role,
      chatRoomAuth: kids.map((c, i) => ({
        id: i + 1, writePermission: false,
        ofChatRoom: { id: Number(c.classId), name: `${c.schoolBoard}-${c.schoolClass}-${c.schoolDiv}`,
          displayName: `Class ${c.schoolClass} ${c.schoolDiv}`, isClassChatRoom: true },
      })),
      userRegisteredDevice: parent.devices.map((d) => ({ ...d })),
      gaurdian: `${parent.displayName}**${parent.mobile}`,
      studentPassword: kids.length ? kids[0].studentPassword : '',
    },
    facility_details: state.facilities.map((f) => ({
      id: f.id, name: f.name, active: f.active, link: f.link, details: f.details, class_details: classDetails(f),
    })),
    childData: kids.map((c) => ({
      studentId: c.studentId, name: c.name, schoolClass: c.schoolClass, schoolDiv: c.schoolDiv,
      studentProfile: photoUrl(c), attendanceType: c.attendanceType, intellinectid: c.intellinectid,
      schoolBoard: c.schoolBoard, studentPassword: c.studentPassword,
    })),
    schoolID: school().id,
    termEndDate: termEndDate(),
    currentDate: U.dmy(new Date()),
  };
}

// ---- index_main.php ------------------------------------------------------------------------
function registration(q, res) {
  const parent = isSchool(q.SCHOOL_ID) ? parentByMobile(q.mobilenumber) : null;
  const device = String(q.deviceId || '');
  if (!parent) return U.send(res, 200, 'Mobile number is not register please contact school admin');
  if (!device) return U.send(res, 200, 'Please check action parameter');
  const owner = state.parents.list.find((p) => p.devices.some((d) => d.deviceId === device));
  if (owner && owner !== parent) return U.send(res, 200, 'DeviceRegisteredWithAnotherNumber');
  if (owner === parent) return U.send(res, 200, 'UserIsAlreadyRegister');
  if (parent.devices.length >= state.parents.maxDevices) return U.send(res, 200, 'UserMaxDeviceRegistered');
  parent.devices.push({ deviceId: device, alias: `${device}-${school().id}`, boxcarToken: '', loginType: '1' });
  return U.json(res, { schoolID: school().id });
}

function login(q, res) {
  const parent = isSchool(q.SCHOOL_ID) ? parentByMobile(q.username) : null;
  const device = parent && parent.devices.find((d) => d.deviceId === String(q.deviceId || ''));
  if (!parent || parent.password !== q.password || !device) return U.send(res, 401, 'Check user details');
  if (q.boxcarToken && q.boxcarToken !== 'Token not fetched') device.boxcarToken = q.boxcarToken;
  if (q.alias) device.alias = q.alias;
  if (q.loginType) device.loginType = q.loginType;
  return U.json(res, loginObject(parent));
}

const indexActions = {
  newloginservice_registration_deviceId: registration,
  newloginservice: login,
  registrationservice_save(q, res) {
    if (!q.registrationId) return U.send(res, 200, 'Failed: no registrationId');
    state.pushTokens.push({ registrationId: q.registrationId, mobilePlatformId: q.mobilePlatformId,
      projectAppNumber: q.projectAppNumber, SCHOOL_ID: q.SCHOOL_ID, at: Date.now() });
    return U.send(res, 200, 'Success');
  },
  news(q, res) {
    if (!isSchool(q.SCHOOL_ID)) return U.json(res, []);
    const upTo = U.parseDay(q.newsDate);
    const items = newestFirst(state.news, (n) => U.dayDate(n, '00:00')).filter(([, d]) => d <= upTo);
    return U.json(res, items.map(([n, d]) => ({ id: n.id, date: U.ymd(d), title: n.title, content: n.content })));
  },
  events(q, res) {
    if (!isSchool(q.SCHOOL_ID)) return U.json(res, []);
    const from = U.parseDay(q.eventDate).getTime();
    const list = state.events.map((e) => ({
      id: e.id, title: e.title, description: e.description,
      startDate: e.startDate !== undefined ? e.startDate : U.dayDate(e.start).getTime(),
      endDate: e.endDate !== undefined ? e.endDate : U.dayDate(e.end).getTime(),
      recurrenceDate: e.recurrenceDate || '', venue: e.venue, contactName: e.contactName,
      contactPhone: e.contactPhone, isAllDay: !!e.isAllDay,
    }));
    return U.json(res, list.filter((e) => e.endDate >= from).sort((a, b) => a.startDate - b.startDate));
  },
  GetMessage_Sample(q, res) {
    const items = newestFirst(forChildren(state.messages, q, sameClass), (m) => U.dayDate(m));
    return U.json(res, items.map(([m, d]) => ({
      trno: m.trno, postDateGmt: `${U.ymd(d)} ${U.hms(d)}`, postContent: m.postContent, postTitle: m.postTitle,
      standard: m.standard, division: m.division, teacher: m.teacher, image: attachments(m),
      content: m.content !== undefined ? m.content : m.postContent, date: U.ymd(d),
    })));
  },
  GetHomework(q, res) {
    const items = newestFirst(forChildren(state.homework, q, sameClass), (h) => U.dayDate(h));
    return U.json(res, items.map(([h, d]) => ({
      id: h.id, standard: h.standard, division: h.division, subject: h.subject, content: h.content,
      image: attachments(h), date: U.ymd(d), title: h.title,
    })));
  },
  GetCircular(q, res) {
    const match = (c, item) => item.standard === 'all' || item.standard === c.schoolClass;
    const items = newestFirst(forChildren(state.circulars, q, match), (c) => U.dayDate(c));
    return U.json(res, items.map(([c, d]) => ({
      id: c.id, postContent: c.postContent, postTitle: c.postTitle, postAttachment: attachments(c),
      postDate: U.ymd(d), standard: c.standard,
    })));
  },
  getTimeTable(q, res) {
    return U.json(res, forChildren(state.timetables, q, sameClass));
  },
  getExamTimeTable(q, res) {
    const match = (c, item) => item.standard === c.schoolClass;
    return U.json(res, forChildren(state.exam_timetables, q, match).map((e) => ({
      trno: e.trno, exam_name: e.exam_name, standard: e.standard,
      exam_details: e.exam_details.map((x) => ({
        exam_date: x.exam_date || U.dmy(U.dayDate(x)), exam_time: x.exam_time, subject: x.subject,
        type_of_paper: x.type_of_paper, syllabus: x.syllabus,
      })),
    })));
  },
  getDailyAttendance(q, res) {
    const child = userChildren(q).find((c) => c.studentId === String(q.student_id));
    return U.json(res, { daily_attendance: child ? attendance(child) : [] });
  },
};

// ---- Student_api.php -----------------------------------------------------------------------
const studentApiActions = {
  StudentInfo(f, res) {
    const s = isSchool(f.school_id) && studentByIntellinectId(f.intellinectid);
    if (!s) return U.json(res, { status: false, message: 'Student not found' });
    return U.json(res, {
      gr_no: s.gr_no, roll_no: s.roll_no, bloodGroup: s.bloodGroup, classId: s.classId, allergy: s.allergy,
      mother_name: s.mother_name, father_name: s.father_name, board: s.schoolBoard, udiseNo: s.udiseNo,
      intellinectId: s.intellinectid, aadharCard: s.aadharCard, address: s.address, photo_url: photoUrl(s),
      birthDate: s.birthDate, father_mobile: s.father_mobile, mother_mobile: s.mother_mobile,
    });
  },
  MonthWiseAttendanceCount(f, res) {
    const s = isSchool(f.school_id) && studentByIntellinectId(f.intellinectid);
    return U.json(res, s ? monthCounts(s) : []);
  },
  updateToken(f, res) {
    const parent = parentByMobile(f.mobile);
    const device = parent && parent.devices.find((d) => d.deviceId === f.device_id);
    if (!device) return U.json(res, { status: false, message: 'Device not registered' });
    if (f.token && f.token !== 'Token not fetched') device.boxcarToken = f.token;
    return U.json(res, { status: true });
  },
};

// ---- pages ---------------------------------------------------------------------------------
function schoolPage(name) {
  const s = school();
  const li = (xs) => `<ul>${xs.map((x) => `<li>${U.esc(x)}</li>`).join('')}</ul>`;
  const pages = {
    website: () => [s.name, `<p>${U.esc(s.address)}</p>` + li(['about-us', 'principals-message', 'facilities', 'contact-us', 'faq', 'terms'])
      .replace(/<li>([a-z-]+)<\/li>/g, '<li><a href="$1.html">$1</a></li>')],
    facebook: () => [s.facebook, li(newestFirst(state.news, (n) => U.dayDate(n)).filter(([, d]) => d <= new Date()).map(([n, d]) => `${U.ymd(d)}: ${n.title}`))],
    'principals-message': () => ["Principal's message", `<p>${U.esc(s.principalMessage)}</p><p>${U.esc(s.principal)}</p>`],
    facilities: () => ['Facilities', li(s.facilities.concat(state.facilities.filter((f) => f.active === '1').map((f) => `In the app: ${f.name}`)))],
    'contact-us': () => ['Contact us', `<p>${U.esc(s.name)}</p><p>${U.esc(s.address)}</p><p>Phone: ${U.esc(s.phone)}</p><p>Email: ${U.esc(s.email)}</p>`],
    'about-us': () => ['About us', `<p>${U.esc(s.about)}</p><p>School code: ${U.esc(s.code)}</p>`],
    terms: () => ['Terms and conditions', `<ol>${s.terms.map((t) => `<li>${U.esc(t)}</li>`).join('')}</ol>`],
    faq: () => ['Frequently asked questions', s.faq.map((x) => `<h3>${U.esc(x.q)}</h3><p>${U.esc(x.a)}</p>`).join('\n')],
  };
  return pages[name] && pages[name]();
}

function evaluationPage(q) {
  const s = studentByIntellinectId(q.txtGarnedorId);
  const parents = s ? state.parents.list.filter((p) => p.children.includes(s.studentId)) : [];
  const ok = q.txtActionType === 'getEvaluationDetails' && q.txtSchoolCode === school().code && s &&
    (q.txtPassword === s.studentPassword || parents.some((p) => p.password === q.txtPassword));
  if (!ok) return U.page('Evaluation', '<p class="error">Invalid school code, ID or password. The evaluation cannot be shown.</p>');
  const rows = (s.evaluation || []).map((e) => `<tr><td>${U.esc(e.term)}</td><td>${U.esc(e.subject)}</td><td>${U.esc(e.marks)}</td><td>${U.esc(e.grade)}</td><td>${U.esc(e.remarks)}</td></tr>`).join('\n');
  return U.page(`Evaluation: ${s.name}`, `<p>Class ${U.esc(s.schoolClass)} ${U.esc(s.schoolDiv)} (${U.esc(s.schoolBoard)})</p>\n` +
    (rows ? `<table border="1"><tr><th>Term</th><th>Subject</th><th>Marks</th><th>Grade</th><th>Remarks</th></tr>\n${rows}</table>` : '<p>No evaluation yet.</p>'));
}

function learningPage(f) {
  const s = studentByIntellinectId(f.username);
  if (!s || f.password !== s.studentPassword) {
    return U.page('Learning', '<p class="error">Invalid username or password.</p>' + learningForm());
  }
  const files = state.learning.filter((l) => l.board === s.schoolBoard && l.standard === s.schoolClass);
  return U.page(`Learning material for ${s.name}`, `<p>Class ${U.esc(s.schoolClass)} (${U.esc(s.schoolBoard)})</p>\n` +
    (files.length ? `<ul>${files.map((l) => `<li><a href="${BASE}/learning/files/${encodeURIComponent(l.file)}">${U.esc(l.title)}</a></li>`).join('\n')}</ul>` : '<p>No learning material for this class.</p>'));
}
const learningForm = () => `<form method="post" action="${BASE}/learning/login.php"><input name="username"><input name="password" type="password"><button>Login</button></form>`;

// ---- admin ---------------------------------------------------------------------------------
function admin(req, res, url, body) {
  let input = {};
  try { input = body ? JSON.parse(body) : {}; } catch (e) { return U.json(res, { error: 'body is not JSON' }, 400); }
  const p = url.pathname;
  try {
    if (p === '/__admin/reset' && req.method === 'POST') { reset(); return U.json(res, { status: 'reset' }); }
    if (p.startsWith('/__admin/add/') && req.method === 'POST') return U.json(res, { added: add(p.slice(13), input) });
    if (p === '/__admin/set' && req.method === 'POST') return U.json(res, { set: input.path, value: set(input.path, input.value) });
    if (p === '/__admin/store' && req.method === 'POST') {
      if (!input.package || !input.version) return U.json(res, { error: 'need package and version' }, 400);
      state.store[input.package] = { title: input.package, ...(state.store[input.package] || {}), version: String(input.version) };
      return U.json(res, { package: input.package, version: state.store[input.package].version });
    }
    if (p === '/__admin/state' && req.method === 'GET') return U.json(res, state);
  } catch (e) {
    return U.json(res, { error: e.message }, 400);
  }
  return U.json(res, { error: 'unknown admin hook' }, 404);
}

// ---- routing -------------------------------------------------------------------------------
function handle(req, res, url, body) {
  const p = url.pathname;
  const q = Object.fromEntries(url.searchParams);
  if (p.startsWith('/__admin/')) return admin(req, res, url, body);
  if (p === '/dashboard/WS/index_main.php') {
    const fn = indexActions[q.action];
    return fn ? fn(q, res) : U.send(res, 200, 'Please check action parameter');
  }
  if (p === '/dashboard/WS/Student_api.php') {
    const f = { ...q, ...U.parseForm(body) };
    const fn = studentApiActions[f.action];
    return fn ? fn(f, res) : U.json(res, { status: false, message: 'Please check action parameter' });
  }
  let m = /^\/photos\/([^/]+)\.png$/.exec(p);
  if (m && studentById(m[1])) return U.send(res, 200, U.png(studentById(m[1]).photoColor, 96), 'image/png');
  m = /^\/files\/([^/]+)$/.exec(p);
  if (m) {
    const name = decodeURIComponent(m[1]);
    const enc = encodeURIComponent(`${BASE}/files/${name}`);
    const named = ['messages', 'homework', 'circulars'].some((c) => state[c].some((i) => String(attachments(i)).includes(enc)));
    if (named) { const f = U.fileFor(name, school().name); return U.send(res, 200, f.body, f.type); }
  }
  m = /^\/school\/([a-z-]+)\.html$/.exec(p);
  if (m && schoolPage(m[1])) { const [title, bodyHtml] = schoolPage(m[1]); return U.html(res, U.page(title, bodyHtml)); }
  if (p === '/evaluation/index.php' || p === '/evaluation/') return U.html(res, evaluationPage(q));
  if (p === '/learning/login.php') {
    if (req.method === 'POST') return U.html(res, learningPage({ ...q, ...U.parseForm(body) }));
    return U.html(res, U.page('Learning', learningForm()));
  }
  m = /^\/learning\/files\/([^/]+)$/.exec(p);
  if (m) {
    const item = state.learning.find((l) => l.file === decodeURIComponent(m[1]));
    if (item) {
      const f = U.fileFor(item.file, item.title);
      res.setHeader('Content-Disposition', `attachment; filename="${item.file}"`);
      return U.send(res, 200, f.body, f.type);
    }
  }
  if (p === '/' || p === '/index.html') return U.html(res, U.page(school().name, '<p><a href="/school/website.html">School website</a></p>'));
  return U.html(res, U.page('Not found', `<p>${U.esc(p)} is not on this server.</p>`), 404);
}

module.exports = { handle };
