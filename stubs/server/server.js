// Stand-in for the app's backend: the HTTPS API on 127.0.0.1:443 for every host name the app names
// (hosts), plus the socket.io chat and gift servers (socket.js). State is seeded from data.json and
// kept in memory; every answer is computed from that state and the request.
'use strict';
const fs = require('fs'), https = require('https'), crypto = require('crypto'), zlib = require('zlib');
const D = JSON.parse(fs.readFileSync(__dirname + '/data.json', 'utf8'));
const S = D.settings;
const HOST = process.env.HOST || '127.0.0.1', PORT = +process.env.PORT || 443;
const tls = {key: fs.readFileSync(__dirname + '/key.pem'), cert: fs.readFileSync(__dirname + '/cert.pem')};
const SMSLOG = __dirname + '/sms.log';

// ---------- helpers
const md5 = s => crypto.createHash('md5').update(String(s), 'utf8').digest('hex');
const eqi = (a, b) => String(a || '').toLowerCase() === String(b || '').toLowerCase();
const now = () => Date.now();
const DAY = 86400000;
const fmt = t => new Date(t + 8 * 3600000).toISOString().slice(0, 19).replace('T', ' ');
const today = () => fmt(now()).slice(0, 10);
const int = v => Math.floor(Number(v)) || 0;
const dec = s => { try { return decodeURIComponent(s); } catch (e) { return s; } };
function parseParams(str) { // split on &, then on the first =; each side is decoded
  const o = {};
  for (const part of (str || '').split('&')) {
    if (!part) continue;
    const i = part.indexOf('=');
    o[dec(i < 0 ? part : part.slice(0, i))] = i < 0 ? '' : dec(part.slice(i + 1));
  }
  return o;
}
const level = x => { let l = 0; S.levels.forEach((t, i) => { if (x >= t) l = i; }); return l; };

// ---------- state
const users = new Map();
const seededGifts = (D.giftRecords || []).map(g => Object.assign({time: now() - (g.daysAgo || 0) * DAY}, g));
const st = {
  sessions: new Map(), codes: new Map(), avatars: new Map(),
  follows: new Set(D.follows.map(([a, b]) => a + '>' + b)),
  admins: new Set(D.roomAdmins.map(([r, u]) => r + '>' + u)),
  favorites: new Set(), guards: D.guardsHeld.slice(), muted: new Set(), kicked: new Map(), paid: new Set(),
  gifts: seededGifts,
  ledger: seededGifts.map(g => ({uid: g.from, cur: 'xiubi', amount: -g.total, reason: '送礼物', time: g.time})), withdrawals: [], recharges: [], hongbaos: new Map(), lives: new Map(), lastLive: new Map(),
  pretty: new Map(D.prettyIds.map(p => [p.showid, Object.assign({owner: 0}, p)])),
  rooms: new Map(D.rooms.map(r => [r.roomID, r])),
};
function addUser(o) {
  const u = Object.assign({
    userid: Math.max(0, ...users.keys()) + 1, phone: '', password: '', nickname: '', gender: 0, xiubi: 0, xiudou: 0,
    xingguang: 0, spendingCredit: 0, incomeCredit: 0, ishostress: 0, status: 0, vip: 0, yaoshi: 0, adminLevel: 0,
    groupid: 0, noble: 0, isjinyan: 0, beibao: {}, cars: [], carID: 0, location: '', signature: '', constellation: '',
    profession: '', stature: '', apply: null}, o);
  if (!u.showid) u.showid = Math.max(...[...users.values()].map(x => x.origShowid)) + 1;
  u.origShowid = u.showid;
  u.token = crypto.randomBytes(16).toString('hex');
  users.set(u.userid, u);
  return u;
}
D.users.forEach(addUser);
const findUser = n => [...users.values()].find(u => n && (u.phone === n || String(u.userid) === n || String(u.showid) === n || u.nickname === n));
const vl = u => level(u.spendingCredit), zl = u => level(u.incomeCredit);
const noble = u => Math.max(u.noble, vl(u));
const avatar = id => '/uc_server/avatar.php?uid=' + id;
const follows = (a, b) => !!a && st.follows.has(a.userid + '>' + b.userid);
const fans = u => [...st.follows].filter(k => k.endsWith('>' + u.userid)).length;
const followNum = u => [...st.follows].filter(k => k.startsWith(u.userid + '>')).length;
const guardOf = (u, roomid) => Math.max(0, ...st.guards.filter(g => g.userid === u.userid && g.roomid === roomid && g.expire >= today()).map(g => g.guard));
const online = roomid => sock.online(roomid);
function adminOf(u, roomid) { // 3 site admin, 2 room owner or vice owner, 1 room admin, 0 none
  if (!u) return 0;
  if (u.adminLevel >= 5) return 3;
  const m = st.rooms.get(roomid);
  if (m ? [m.homeowners, m.viceHomeowners1, m.viceHomeowners2].includes(u.userid) : u.userid === roomid) return 2;
  return st.admins.has(roomid + '>' + u.userid) ? 1 : 0;
}
function move(u, cur, amount, reason) { u[cur] += amount; st.ledger.push({uid: u.userid, cur, amount, reason, time: now()}); }
function pay(from, to, amount, reason, fromBag) { // coins out of the sender, income into the receiver
  if (!fromBag) move(from, 'xiubi', -amount, reason);
  from.spendingCredit += amount;
  to.incomeCredit += amount;
  move(to, to.ishostress ? 'xingguang' : 'xiudou', amount, reason);
}
function userBrief(u) {
  return {userid: u.userid, uid: u.userid, nickname: u.nickname, showid: u.showid, gender: u.gender, vip: u.vip,
    vlevel: vl(u), zlevel: zl(u), ishostress: u.ishostress, avatar: avatar(u.userid)};
}
function chatUser(u, roomid) { // the user as the chat server lists it
  const v = vl(u);
  return {userid: u.userid, userID: u.userid, uid: u.userid, name: u.nickname, showid: u.showid, avatar: avatar(u.userid),
    zlevel: zl(u), vlevel: v, userLevel: v, nobleLevel: noble(u), hostressLevel: zl(u), ishostress: u.ishostress,
    adminLevel: [0, 2, 4, 5][adminOf(u, roomid)], vip: u.vip, redVIP: u.vip === 2 ? 1 : 0, yellowVIP: u.vip === 3 ? 1 : 0,
    sex: u.gender, carID: u.carID, guard: guardOf(u, roomid), simai: 0};
}
function sumBy(list, key, since) {
  const m = new Map();
  for (const g of list) if (g.time >= since) m.set(g[key], (m.get(g[key]) || 0) + g.total);
  return [...m].sort((a, b) => b[1] - a[1]);
}
const rankRows = pairs => pairs.filter(([id]) => users.has(id)).map(([id, total], i) => Object.assign(userBrief(users.get(id)), {order: i + 1, total}));
const sinceDays = d => d >= 36500 ? 0 : new Date(today() + 'T00:00:00+08:00').getTime() - (d - 1) * DAY;
const RANGE = {day: 1, week: 7, month: 30, all: 36500};
function anchorItem(u) {
  const r = u.room, n = online(u.userid);
  return {roomid: String(u.userid), roomID: u.userid, roomname: r.roomtitle, roomName: r.roomtitle, nickname: u.nickname,
    userid: u.userid, uid: u.userid, showid: u.showid, zlevel: zl(u), image: r.image, livestatus: r.livestatus,
    lixianvideo: r.lixianvideo, property: r.property, cnum: n, rolenum: n, level: r.videonoblelevel || 0,
    locationinfo: r.locationinfo || '0,0', timestr: st.lives.has(u.userid) ? fmt(st.lives.get(u.userid).start) : '', duoren: 0};
}
function multiItem(m) {
  const n = online(m.roomID), o = users.get(m.homeowners);
  return {roomid: String(m.roomID), roomID: m.roomID, roomname: m.roomName, roomName: m.roomName, image: m.image,
    livestatus: n > 0 ? 1 : 0, cnum: n, rolenum: n, cid: m.cid, nickname: o ? o.nickname : '', duoren: 1};
}
const anchors = () => [...users.values()].filter(u => u.room).sort((a, b) => b.room.livestatus - a.room.livestatus || online(b.userid) - online(a.userid));
function xtext(v) { v = v == null ? '' : String(v); return /[<>&]/.test(v) ? '<![CDATA[' + v.replace(/]]>/g, ']] >') + ']]>' : v; }
const xml = (o, root = 'root') => '<?xml version="1.0" encoding="utf-8"?><' + root + '>' +
  Object.entries(o).map(([k, v]) => '<' + k + '>' + xtext(v) + '</' + k + '>').join('') + '</' + root + '>';
const xattr = v => String(v).replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;');
const giftItem = g => ({id: g.id, name: g.name, top: g.top, price: g.price, pic: '/public/static/images/gift/' + g.id + '.png',
  picAct: '/public/static/images/gift/' + g.id + '.swf', richgifturl: '/public/static/images/gift/' + g.id + '.swf'});
function sendCode(phone) {
  const code = String(crypto.randomInt(100000, 1000000));
  st.codes.set(phone, {code, time: now()});
  const line = fmt(now()) + ' SMS to ' + phone + ': your verification code is ' + code;
  console.log(line);
  fs.appendFileSync(SMSLOG, line + '\n');
}
function checkCode(phone, code) {
  const e = st.codes.get(phone);
  if (!e || e.code !== String(code).trim() || now() - e.time > 600000) return false;
  st.codes.delete(phone);
  return true;
}
function login(c, u) {
  const sid = crypto.randomBytes(16).toString('hex');
  st.sessions.set(sid, u.userid);
  c.res.setHeader('Set-Cookie', 'PHPSESSID=' + sid + '; Path=/');
}
const NOLOGIN = {status: 0, code: '001009', message: '请先登录', info: '请先登录'};
const fail = message => ({status: 0, message});
const phoneOk = p => /^1\d{10}$/.test(p || '');

// ---------- HTTP endpoints (paths never clash across hosts, so the host is not looked at)
const R = {};
// login, register, account
R['/mobile/appinterface/dologin.html'] = c => {
  const {login_name: n = '', pwd = '', verify = ''} = c.p, u = findUser(n);
  if (!eqi(verify, md5('YOUR_SIGN_SALT|' + n + '|' + pwd))) return {code: '001005', info: '签名错误'};
  if (!u) return {code: '001007', info: '用户不存在'};
  if (u.password !== pwd || !pwd) return {code: '001003', info: '密码错误'};
  login(c, u);
  return {code: '000000', info: '登录成功', user: {userid: u.userid, nickname: u.nickname, showid: u.showid,
    nobleLevel: noble(u), groupid: u.groupid, token: u.token, ismobile: u.phone ? 1 : 0}};
};
R['/mobile/appinterface/appqqlogin'] = c => {
  const {nickname = '', openid = '', access_token = ''} = c.p, base = '|' + openid + '|' + nickname + '|' + access_token;
  if (!openid || !['YOUR_SIGN_SALT', 'SIGN_SALT_PLACEHOLDER'].some(s => eqi(c.p.sign, md5(s + base)))) return fail('签名错误');
  const u = [...users.values()].find(x => x.openid === openid) || addUser({nickname: nickname || '用户', openid});
  login(c, u);
  return {status: 1, userid: u.userid, nobleLevel: noble(u), groupid: u.groupid, token: u.token, ismobile: u.phone ? 1 : 0, message: ''};
};
R['/index.php/index/sms/send'] = c => {
  if (!phoneOk(c.p.phone)) return fail('手机号码格式不正确');
  if (findUser(c.p.phone)) return fail('该手机号已注册');
  sendCode(c.p.phone);
  return {status: 1, message: '验证码已发送'};
};
R['/mobile/appinterface/doregshiming'] = c => {
  const {phone = '', pwd = '', verify = '', sms_code = ''} = c.p, bad = info => ({code: '001001', info});
  if (!eqi(verify, md5('VERIFY_SALT_PLACEHOLDER|' + phone + '|' + pwd))) return bad('签名错误');
  if (!phoneOk(phone)) return bad('手机号码格式不正确');
  if (findUser(phone)) return bad('该手机号已注册');
  if (pwd.length < 6) return bad('密码至少6位');
  if (!checkCode(phone, sms_code)) return bad('验证码错误');
  const u = addUser({phone, password: pwd, nickname: '用户' + phone.slice(-4)});
  login(c, u);
  return {code: '000000', userName: phone, userId: u.userid, info: '注册成功'};
};
R['/index/passport/sendEmail'] = c => {
  if (!findUser(c.p.phone) || !phoneOk(c.p.phone)) return fail('该手机号未注册');
  sendCode(c.p.phone);
  return {status: 1, message: '验证码已发送'};
};
R['/index/passport/setzhaohuipassword'] = c => {
  const {phone, yanzhenma, pwd = '', surepwd} = c.p, u = phoneOk(phone) && findUser(phone);
  if (!u) return fail('该手机号未注册');
  if (pwd.length < 6 || pwd !== surepwd) return fail('两次密码不一致或少于6位');
  if (!checkCode(phone, yanzhenma)) return fail('验证码错误');
  u.password = pwd;
  return {status: 1, message: '密码已重置'};
};
R['/index/user/appbindmobile'] = c => {
  const {mobile, code, password = '', surepassword} = c.p, u = c.me;
  if (!u) return NOLOGIN;
  if (!phoneOk(mobile) || findUser(mobile)) return fail('手机号不可用');
  if (password.length < 6 || password !== surepassword) return fail('两次密码不一致或少于6位');
  if (!checkCode(mobile, code)) return fail('验证码错误');
  Object.assign(u, {phone: mobile, password});
  return {status: 1, message: '绑定成功'};
};
R['/index/mobileapp/getversioninfo'] = () => ({versioncode: S.versioncode, isupdate: S.isupdate, app_download_url: 'https://www.appvendor.example/qufeng_2021.apk'});
R['/index/Updater/ishostress'] = c => {
  const u = users.get(int(c.p.userid)) || c.me;
  return u ? {ishostress: u.ishostress, status: u.status, showid: u.showid, nickname: u.nickname} : NOLOGIN;
};
R['/index/show/getcars'] = () => D.cars.map(x => ({carID: x.carID, carName: x.carName, carSwf: x.carSwf}));
R['/index/apply/getsigninfo'] = c => {
  const u = c.me;
  if (!u) return NOLOGIN;
  const a = u.apply || {};
  return {username: u.nickname, name: a.realname || '', phone: a.mobile || u.phone, email: a.email || '', sfz: a.cardID || '',
    qq: a.qq || '', agentid: int(a.agentID), tfamilyid: int(a.familyid), bank: a.bank || '', kaihudi: a.bankCardLocation || '',
    bankcard: a.bankCardID || '', kaihuname: a.bankCardUser || '', status: u.status, agents: D.agents, familys: D.familys};
};
R['/index/apply/submit'] = c => { // host application (ApplyData field names)
  const u = c.me;
  if (!u) return NOLOGIN;
  if (u.ishostress) return fail('您已经是主播');
  if (!c.p.realname || !c.p.cardID || !c.p.bankCardID) return fail('请填写完整资料');
  if (!c.files.card_front || !c.files.card_back) return fail('请上传身份证正反面照片');
  u.apply = c.p;
  u.status = 1;
  return {status: 1, message: '申请已提交，请等待审核'};
};
// hall, search, history
R['/index/show/getappadv'] = () => ({adv: D.banners, category: D.categories});
R['/index/mobileapp/mainhall'] = c => {
  const t = c.p.type || '', multis = [...st.rooms.values()].sort((a, b) => online(b.roomID) - online(a.roomID));
  if (t === '') return [anchors().filter(u => u.room.livestatus).map(anchorItem), multis.map(multiItem), anchors().map(anchorItem)];
  if (t === 'duorenyule') return [[], [], multis.filter(m => m.cid === int(c.p.cid)).map(multiItem)];
  if (t === 'guanzhu') return [[], [], anchors().filter(u => follows(c.me, u)).map(anchorItem)]; // the follow tab: anchors I follow
  return [[], [], anchors().filter(u => t !== 'mobile' || u.room.livestatus).map(anchorItem)];
};
R['/index/mobileapp/getinitsearchdata'] = c => anchors().sort((a, b) => fans(b) - fans(a)).map(u => Object.assign(userBrief(u),
  {type: 'userinfo', follower: follows(c.me, u) ? 1 : 0, roomid: String(u.userid), roomname: u.room.roomtitle, livestatus: u.room.livestatus, fansnum: fans(u), signature: u.signature, image: u.room.image}));
R['/index/mobileapp/search'] = c => {
  const q = (c.p.content || '').trim().toLowerCase();
  if (!q) return [];
  const rooms = [...st.rooms.values()].filter(m => m.roomName.toLowerCase().includes(q) || String(m.roomID) === q)
    .map(m => ({searchtype: 'room', roomName: m.roomName, roomID: m.roomID, cnum: online(m.roomID), rolenum: online(m.roomID), image: m.image}));
  const people = [...users.values()].filter(u => u.nickname.toLowerCase().includes(q) || String(u.showid) === q || String(u.userid) === q)
    .map(u => ({searchtype: 'user', nickname: u.nickname, follower: follows(c.me, u) ? 1 : 0, uid: u.userid, zlevel: zl(u), gender: u.gender,
      showid: u.showid, livestatus: u.room ? u.room.livestatus : 0, userid: u.userid, signature: u.signature}));
  return rooms.concat(people);
};
R['/index/mobileapp/getgames'] = () => D.games;
R['/index/mobileapp/readHistoryData'] = c => {
  let list = [];
  try { list = JSON.parse(c.p.data || '[]'); } catch (e) { return []; }
  return (Array.isArray(list) ? list : []).map(h => users.get(int(h && h.userid))).map((u, i) => u && u.room &&
    Object.assign(userBrief(u), {roomid: String(u.userid), roomname: u.room.roomtitle, livestatus: u.room.livestatus, image: u.room.image, date: String(list[i].date || '')}))
    .filter(Boolean);
};
// profile, social
function giftCount(u) { return st.gifts.filter(g => g.to === u.userid).reduce((s, g) => s + g.num, 0); }
R['/index/show/userinfohome'] = c => {
  const u = users.get(int(c.p.userid)) || c.me;
  if (!u) return 'error';
  return Object.assign(userBrief(u), {incomeCredit: u.incomeCredit, spendingCredit: u.spendingCredit, flowerCount: giftCount(u),
    location: u.location, fansnum: fans(u), follownum: followNum(u), xiubi: u.xiubi, xiudou: u.xiudou, status: u.status,
    isadmin: c.me && c.me.adminLevel >= 5 ? 1 : 0, follower: follows(c.me, u) ? 'yes' : 'no',
    shouhunum: st.guards.filter(g => g.roomid === u.userid && g.expire >= today()).length, constellation: u.constellation,
    profession: u.profession, stature: u.stature, signature: u.signature,
    rank: rankRows(sumBy(st.gifts.filter(g => g.to === u.userid), 'from', 0)).slice(0, 3)});
};
R['/index/show/moreuserinfo'] = c => {
  const u = users.get(int(c.p.userid)), roomid = int(c.p.roomid);
  if (!u) return 'error';
  return {isadmin: adminOf(c.me, roomid), nickname: u.nickname, vip: u.vip, vlevel: vl(u), zlevel: zl(u), showid: String(u.showid),
    uid: u.userid, incomeCredit: u.incomeCredit, spendingCredit: u.spendingCredit, location: u.location, gender: u.gender,
    follownum: followNum(u), fansnum: fans(u), ishostress: u.ishostress, follower: follows(c.me, u) ? 'yes' : 'no', toisadmin: adminOf(u, roomid)};
};
R['/index/show/follow'] = c => {
  const t = users.get(int(c.p.fuid)), op = c.p.op === 'del' ? 'del' : 'add';
  if (!c.me) return NOLOGIN;
  if (!t || t === c.me) return fail('不能关注');
  st.follows[op === 'add' ? 'add' : 'delete'](c.me.userid + '>' + t.userid);
  return {status: 1, op};
};
const PROFILE = ['gender', 'location', 'nickname', 'signature', 'constellation', 'profession', 'stature'];
R['/index/mobileapp/saveuserinfo'] = c => {
  const {type, data = ''} = c.p;
  if (!c.me) return NOLOGIN;
  if (!PROFILE.includes(type)) return fail('不支持的资料');
  if (type === 'nickname' && (!data.trim() || data.length > 20)) return fail('昵称为1到20个字');
  c.me[type] = type === 'gender' ? (int(data) === 1 ? 1 : 0) : data;
  return {status: 1, message: '保存成功'};
};
R['/index/mobileapp/uploadAvatar'] = c => { // multipart/form-data; part "avatar" holds the picture
  if (!c.me || !c.files.avatar) return '0';
  st.avatars.set(c.me.userid, c.files.avatar);
  return '1';
};
// single-anchor rooms
function gate(u, roomid) { const k = st.kicked.get(roomid + '>' + (u ? u.userid : 0)); return k && k > now(); }
R['/mobile/appinterface/checkJoinRoom'] = c => {
  const roomid = int(c.p.roomid), r = users.get(roomid);
  if (!c.me) return {code: '001009', info: '请先登录'};
  if (!(r && r.room) && !st.rooms.has(roomid)) return {code: '001002', info: '房间不存在'};
  if (gate(c.me, roomid)) return {code: '001004', info: '您已被踢出房间，请稍后再来'};
  return {code: '000000', info: ''};
};
const GUEST = {userid: 0, nickname: '游客', showid: 0, xiubi: 0, xiudou: 0, gender: 0, vip: 0, token: '', carID: 0, beibao: {}, yaoshi: 0,
  spendingCredit: 0, incomeCredit: 0, noble: 0, adminLevel: 0, isjinyan: 0, ishostress: 0};
R['/index/mobileapp/getRoomData'] = c => {
  const a = users.get(int(c.p.roomid)), u = c.me || GUEST;
  if (!a || !a.room) return xml({error: '房间不存在'});
  const r = a.room, guest = !c.me, adm = adminOf(c.me, a.userid);
  const o = {roomtitle: r.roomtitle, announcement: r.announcement, announcementLink: '', pchatmsg: '', pchatmsgLink: '',
    property: r.property, pubchatstatus: 1, livestatus: r.livestatus, useraccessinfo: 1, pubchatswitch: 1, songswitch: 1,
    siliaolevel: 4, videonoblelevel: r.videonoblelevel || 0, jishiprice: r.jishiprice, videoquality: 80, watchCredit: r.watchCredit,
    livetype: 0, mskcredit: r.mskcredit || 0, msktime: 0, videoscalingmode: 0, lixianvideo: r.lixianvideo,
    serverip: S.chatAddr, gift_server_addr: S.giftAddr, mobilesendvideo: S.streamSend, mobileplayervideo: S.streamPlay,
    hostressuserid: a.userid, hostressuid: a.userid, hostressshowid: a.showid, hostressnickname: a.nickname,
    hostresshostressLevel: zl(a), hostressnobleLevel: noble(a), follower: follows(c.me, a) ? 'yes' : 'no',
    userID: u.userid, userid: u.userid, showid: u.showid, avatar: avatar(u.userid), credit: u.xiubi, xiubi: u.xiubi, xiudou: u.xiudou,
    sex: u.gender, userLevel: guest ? -1 : vl(u), zlevel: guest ? -1 : zl(u), vlevel: guest ? -1 : vl(u), vgroupicon: '', zgroupicon: '',
    vip: u.vip, flower: 0, name: u.nickname, isadmin: adm > 0 ? 1 : 0, token: u.token, carID: u.carID, guard: c.me ? guardOf(u, a.userid) : 0,
    isjinyan: u.isjinyan, jinyan: st.muted.has(a.userid + '>' + u.userid) ? 1 : 0};
  if (c.me === a) o.complete = 1; // the anchor in their own room passes every gate
  return xml(o);
};
R['/index/show/doact'] = c => {
  const roomid = int(c.p.roomid), t = users.get(int(c.p.adminid)), add = c.p.action === 'addadmin';
  if (!c.me) return NOLOGIN;
  if (!t || adminOf(c.me, roomid) < 2) return fail('没有权限');
  st.admins[add ? 'add' : 'delete'](roomid + '>' + t.userid);
  return {status: 1, message: add ? '已设为管理员' : '已取消管理员', type: add ? 'add' : 'del'};
};
function adminAct(c, type) {
  const roomid = int(c.p.roomid), t = users.get(int(c.p.userid));
  if (!c.me) return NOLOGIN;
  if (!eqi(c.p.token, md5('TOKEN_SECRET_PLACEHOLDER|' + c.p.userid + '|' + c.p.roomid))) return fail('签名错误');
  if (!t || adminOf(c.me, roomid) <= adminOf(t, roomid)) return fail('没有权限');
  const k = roomid + '>' + t.userid;
  if (type === 'jinyan') st.muted.add(k); else if (type === 'yunxufayan') st.muted.delete(k); else st.kicked.set(k, now() + 3600000);
  return {status: 1, message: ''};
}
R['/index/show/cjinyan'] = c => adminAct(c, c.p.type === 'yunxufayan' ? 'yunxufayan' : 'jinyan');
R['/index/show/tiuser'] = c => adminAct(c, 'tichu');
R['/index/show/fufeiroom'] = c => {
  const a = users.get(int(c.p.hostressid)), u = c.me, res = (result, tishi) => xml({result, tishi, credit: u ? u.xiubi : 0});
  if (!u) return res(0, '请先登录');
  if (!a || !a.room) return res(0, '房间不存在');
  const k = u.userid + '>' + a.userid + '>' + today(), price = a.room.watchCredit;
  if (u === a || st.paid.has(k)) return res(1, '今日已付费');
  if (u.xiubi < price) return res(0, '余额不足，请先充值');
  pay(u, a, price, '付费房间');
  st.paid.add(k);
  return res(1, '付费成功');
};
R['/index/show/credit'] = c => {
  const u = c.me, a = users.get(int(c.p.touid)), res = r => '<?xml version="1.0" encoding="utf-8"?><r result="' + r + '" xiubi="' + (u ? u.xiubi : 0) + '"/>';
  if (!u || int(c.p.uid) !== u.userid || !a || !a.room) return res(0);
  const price = a.room.jishiprice;
  if (u === a) return res(2);
  if (u.xiubi < price) return res(1);
  pay(u, a, price, '计时房间');
  return res(2);
};
R['/index/Updater/livefinish'] = c => {
  const id = int(c.p.userid), l = st.lives.get(id) || st.lastLive.get(id);
  if (!l) return {time: 0, midou: 0};
  const end = l.end || now();
  return {time: Math.round((end - l.start) / 60000), midou: st.gifts.filter(g => g.to === id && g.time >= l.start && g.time <= end).reduce((s, g) => s + g.total, 0)};
};
// multi-user rooms
R['/index/room/getRoomData'] = c => {
  const m = st.rooms.get(int(c.p.roomid)), u = c.me || GUEST;
  if (!m) return xml({error: '房间不存在'});
  const cu = chatUser(u, m.roomID), guest = !c.me;
  // a locked room's data says only that it is locked; /index/room/checkpassword checks the password
  return xml({roomID: m.roomID, roomName: m.roomName, roomDescript: m.roomDescript, roomType: 0, videonumber: m.videonumber,
    announcementLink: '', pchatmsg: '', pchatmsgLink: '', Key: S.roomKey, homeowners: m.homeowners, viceHomeowners1: m.viceHomeowners1,
    viceHomeowners2: m.viceHomeowners2, paimaitype: 0, userPublicChat: 1, userPrivateChat: 1, guestPublicChat: 0, guestPrivateChat: 0,
    magicUserType: 0, imageUserType: 0, image: m.image, FilterAddress: '', FmsAddress: S.chatAddr, gift_server_addr: S.giftAddr,
    PlayerVideoServer: S.streamPlay, SendVideoServer: S.streamSend, password: m.password ? '1' : '', gongchenginfo: m.gongchenginfo,
    hornPrice: m.hornPrice, favorite: c.me && st.favorites.has(u.userid + '>' + m.roomID) ? 1 : 0,
    userID: u.userid, userid: u.userid, showid: u.showid, avatar: cu.avatar, credit: u.xiubi, xiubi: u.xiubi, xiudou: u.xiudou,
    userLevel: guest ? -1 : cu.userLevel, hostressLevel: cu.hostressLevel, nobleLevel: guest ? -1 : cu.nobleLevel,
    yellowVIP: cu.yellowVIP, redVIP: cu.redVIP, flower: 0, name: u.nickname, uid: u.userid, adminLevel: cu.adminLevel,
    ip: c.req.socket.remoteAddress, token: u.token, carID: u.carID, guard: cu.guard, ishostress: u.ishostress,
    isJinyan: u.isjinyan || (st.muted.has(m.roomID + '>' + u.userid) ? 1 : 0), yaoshi: u.yaoshi, isliang: st.pretty.has(u.showid) ? 1 : 0,
    chengzhu: 0, nameColor: ''});
};
R['/index/room/checkpassword'] = c => { // password rooms: multi rooms and anchors' rooms (property 0)
  const id = int(c.p.roomid), m = st.rooms.get(id), a = users.get(id), pw = m ? m.password : a && a.room ? a.room.password : null;
  if (pw == null) return fail('房间不存在');
  return pw === '' || pw === c.p.password ? {status: 1, message: ''} : fail('密码错误');
};
R['/index/room/favoriteadmin'] = c => {
  const id = int(c.p.roomid);
  if (!c.me) return NOLOGIN;
  if (!st.rooms.has(id)) return fail('房间不存在');
  st.favorites[c.p.action === 'del' ? 'delete' : 'add'](c.me.userid + '>' + id);
  return {status: 1};
};
R['/index/xbaoxiang/open'] = c => {
  const u = c.me, n = Math.max(1, int(c.p.cishu));
  if (!u) return NOLOGIN;
  if (u.yaoshi < n) return fail('钥匙不足');
  const data = [];
  for (let i = 0; i < n; i++) {
    let x = Math.random() * S.boxPrizes.reduce((s, p) => s + p.weight, 0);
    const p = S.boxPrizes.find(q => (x -= q.weight) < 0) || S.boxPrizes[S.boxPrizes.length - 1];
    u.yaoshi--;
    move(u, 'xiubi', p.jiangli, '开宝箱');
    data.push({status: 1, xiubi: u.xiubi, level: p.level, jiangli: p.jiangli, yaoshi: u.yaoshi, message: ''});
  }
  return {status: 1, message: '', data};
};
R['/index/room/sendhorn'] = c => { // loudspeaker: charged at the room's hornPrice before the client broadcasts it
  const u = c.me, m = st.rooms.get(int(c.p.roomid)), price = m ? m.hornPrice : 5000;
  if (!u) return NOLOGIN;
  if (!(c.p.content || '').trim()) return fail('内容不能为空');
  if (u.xiubi < price) return {status: -1, message: '余额不足'};
  move(u, 'xiubi', -price, '发送喇叭');
  return {status: 1, message: '', xiubi: u.xiubi};
};
// gifts, red packets, guards
R['/index/show/getgifts'] = () => '<?xml version="1.0" encoding="utf-8"?><gifts>' + D.giftTabs.map(t =>
  '<data name="' + xattr(t.name) + '" cid="' + t.cid + '" top="' + t.top + '">' + D.gifts.filter(g => g.tab === t.cid).map(g => {
    const i = giftItem(g);
    return '<gift top="' + i.top + '" name="' + xattr(i.name) + '" id="' + i.id + '" price="' + i.price + '" pic="' + i.pic +
      '" picAct="' + i.picAct + '" richgifturl="' + i.richgifturl + '"/>';
  }).join('') + '</data>').join('') + '</gifts>';
R['/index/show/getBeibao'] = c => {
  if (!c.me) return NOLOGIN;
  return {status: 1, data: D.gifts.filter(g => c.me.beibao[g.id] > 0).map(g => Object.assign(giftItem(g), {giftnum: c.me.beibao[g.id]}))};
};
function hbView(h) {
  const u = users.get(h.uid);
  return {hongbaoid: h.id, userid: u.userid, uid: u.userid, nickname: u.nickname, showid: u.showid, hbtype: h.hbtype, kouling: h.kouling,
    hongbao: h.amount, hongbaonum: h.num, left: h.shares.length, text: h.text, roomid: h.roomid, roomtype: h.roomtype, time: fmt(h.time)};
}
R['/index/hongbao/sendHongbao'] = c => {
  const u = c.me, amount = int(c.p.hongbao), num = int(c.p.hongbaonum), hbtype = int(c.p.hbtype) === 2 ? 2 : 1, kouling = c.p.kouling || '';
  if (!u) return NOLOGIN;
  if (num < 1 || amount < num) return fail('红包金额不能少于个数');
  if (hbtype === 2 && !kouling.trim()) return fail('请输入口令');
  if (u.xiubi < amount) return {status: -1, message: '余额不足'};
  move(u, 'xiubi', -amount, '发红包');
  const w = Array.from({length: num}, () => Math.random() + 0.01), sw = w.reduce((s, x) => s + x, 0);
  const shares = w.map(x => 1 + Math.floor((amount - num) * x / sw)); // one coin each plus a random part of the rest
  shares[0] += amount - shares.reduce((s, x) => s + x, 0);
  const h = {id: st.hongbaos.size + 1, uid: u.userid, roomid: int(c.p.roomid), roomtype: int(c.p.roomtype), amount, num, hbtype, kouling,
    text: c.p.content || '恭喜发财', shares, grabs: [], time: now()};
  st.hongbaos.set(h.id, h);
  return Object.assign(hbView(h), {status: 1, message: '', xiubi: u.xiubi});
};
R['/index/hongbao/check'] = c => {
  const h = st.hongbaos.get(int(c.p.hongbaoid));
  if (!h) return {status: 0, hongbaoid: int(c.p.hongbaoid)};
  const open = h.shares.length > 0 && !(c.me && h.grabs.some(g => g.uid === c.me.userid));
  return {status: open ? 1 : 0, hongbaoid: h.id};
};
R['/index/hongbao/openHongbao'] = c => {
  const u = c.me, id = int(c.p.hongbaoid), h = st.hongbaos.get(id), res = (status, message, xiubi = 0) => ({status, message, hongbaoid: id, xiubi});
  if (!u) return res(0, '请先登录');
  if (!eqi(c.p.token, md5(c.p.hongbaoid + '|' + c.p.r + '|TOKEN_SALT_PLACEHOLDER'))) return res(0, '签名错误');
  if (!h) return res(0, '红包不存在');
  if (h.grabs.some(g => g.uid === u.userid)) return res(2, '您已经抢过这个红包了');
  if (!h.shares.length) return res(0, '红包已被抢完');
  if (h.hbtype === 2 && (c.p.kouling || '').trim() !== h.kouling.trim()) return res(3, '口令错误');
  const x = h.shares.splice(crypto.randomInt(h.shares.length), 1)[0];
  h.grabs.push({uid: u.userid, amount: x, time: now()});
  move(u, 'xiubi', x, '抢红包');
  return res(1, '', x);
};
R['/index/hongbao/qiangList'] = c => { // who grabbed one red packet
  const h = st.hongbaos.get(int(c.p.hongbaoid));
  return h ? h.grabs.map(g => Object.assign(userBrief(users.get(g.uid)), {xiubi: g.amount, time: fmt(g.time)})) : [];
};
R['/index/hongbao/record'] = c => [...st.hongbaos.values()].filter(h => h.roomid === int(c.p.roomid) && now() - h.time < DAY).reverse().map(hbView);
R['/index/show/getshouhu'] = c => {
  const id = int(c.p.roomid);
  return st.guards.filter(g => g.roomid === id && g.expire >= today()).sort((a, b) => b.guard - a.guard).map(g => Object.assign(userBrief(users.get(g.userid)),
    {guard: g.guard, guardname: (S.guards.find(x => x.guard === g.guard) || {}).name || '', expire: g.expire}));
};
R['/index/show/buyshouhu'] = c => {
  const u = c.me, a = users.get(int(c.p.roomid)), p = S.guards[0], month = [1, 3, 12].includes(int(c.p.month)) ? int(c.p.month) : 0;
  if (!u) return NOLOGIN;
  if (!a || !a.room || !month || a === u) return fail('无法开通守护');
  if (u.xiubi < p.price * month) return {status: -1, message: '余额不足'};
  pay(u, a, p.price * month, '开通守护');
  const g = st.guards.find(x => x.userid === u.userid && x.roomid === a.userid && x.guard === p.guard && x.expire >= today());
  const from = g ? new Date(g.expire).getTime() : now(), expire = fmt(from + p.days * month * DAY).slice(0, 10);
  if (g) g.expire = expire; else st.guards.push({userid: u.userid, roomid: a.userid, guard: p.guard, expire});
  return {status: 1, message: '开通成功，有效期至' + expire, xiubi: u.xiubi, guard: p.guard};
};
// ranks
R['/desktop/rank/getAjaxRank'] = c => {
  // lastweek: the seven days before week's window
  const last = c.p.date === 'lastweek', week = sinceDays(7), gifts = last ? st.gifts.filter(g => g.time < week) : st.gifts;
  const since = sinceDays(last ? 14 : RANGE[c.p.date] || 1), type = c.p.type || 'emceeRank';
  if (type === 'gifts') return D.gifts.filter(g => g.weekstar).map(g => ({gift: {name: g.name, pic: giftItem(g).pic},
    data: [...gifts.filter(x => x.giftid === g.id && x.time >= since).reduce((m, x) => m.set(x.to, (m.get(x.to) || 0) + x.num), new Map())]
      .sort((a, b) => b[1] - a[1]).map(([id, n]) => { const u = users.get(id);
        return {hostress: {nickname: u.nickname, uid: id, userid: id, showid: u.showid, hostressLevel: zl(u), shuliang: n, gender: u.gender}}; })}));
  return rankRows(sumBy(gifts, /rich/i.test(type) ? 'from' : 'to', since)).slice(0, 50);
};
R['/mobile/appinterface/richrank'] = c => {
  const id = int(c.p.userid), since = sinceDays([1, 7, 36500][int(c.p.type)] || 36500);
  return rankRows(sumBy(st.gifts.filter(g => g.to === id), 'from', since)).slice(0, 50);
};
// shop
R['/index/shop/getAllCars'] = c => {
  const out = [];
  for (const grp of [...new Set(D.cars.map(x => x.group))]) {
    out.push({type: 1, title: grp});
    D.cars.filter(x => x.group === grp).forEach(x => out.push({type: 0, carID: x.carID, carName: x.carName, carSwf: x.carSwf,
      image: '/public/static/images/car/' + x.carID + '.png', price: x.price, days: x.days,
      owned: c.me && c.me.cars.includes(x.carID) ? 1 : 0, using: c.me && c.me.carID === x.carID ? 1 : 0}));
  }
  return out;
};
R['/index/shop/buyCar'] = c => {
  const u = c.me, car = D.cars.find(x => x.carID === int(c.p.carid));
  if (!u) return {status: '0009', message: '请先登录'};
  if (!car) return {status: '0001', message: '座驾不存在'};
  if (u.cars.includes(car.carID)) { u.carID = car.carID; return {status: '0000', message: '已启用' + car.carName}; }
  if (u.xiubi < car.price) return {status: '0002', message: '余额不足'};
  move(u, 'xiubi', -car.price, '购买座驾');
  u.cars.push(car.carID);
  u.carID = car.carID;
  return {status: '0000', message: '购买成功：' + car.carName};
};
R['/index/shop/getmobileprettyuid'] = c => [...st.pretty.values()].filter(p => !p.owner || (c.me && p.owner === c.me.userid))
  .map(p => ({id: p.showid, showid: p.showid, price: p.price, owned: p.owner ? 1 : 0, inuse: c.me && c.me.showid === p.showid ? 1 : 0}));
R['/index/shop/buyprettyuid'] = c => {
  const u = c.me, p = st.pretty.get(int(c.p.showid));
  if (!u) return {status: '0009', message: '请先登录'};
  if (!p || p.owner) return {status: '0001', message: '该靓号不可购买'};
  if (u.xiubi < p.price) return {status: '0002', message: '余额不足'};
  move(u, 'xiubi', -p.price, '购买靓号');
  p.owner = u.userid;
  u.showid = p.showid; // a bought ID is used at once (the client shows it); applylianghao switches among owned ones
  return {status: '0000', message: '购买成功'};
};
R['/index/user/applylianghao'] = c => {
  const u = c.me, p = st.pretty.get(int(c.p.showid));
  if (!u) return {status: '0009', message: '请先登录'};
  if (!p || p.owner !== u.userid) return {status: '0001', message: '您没有这个靓号'};
  u.showid = p.showid;
  return {status: '0000', message: '已启用靓号' + p.showid};
};
R['/index/shop/getvips'] = () => S.vips;
R['/index/shop/buyvip'] = c => {
  const u = c.me, v = S.vips.find(x => x.vip === int(c.p.vip));
  if (!u) return {status: '0009', message: '请先登录'};
  if (!v) return {status: '0001', message: 'VIP不存在'};
  if (u.xiubi < v.price) return {status: '0002', message: '余额不足'};
  move(u, 'xiubi', -v.price, '购买' + v.name);
  u.vip = v.vip;
  return {status: '0000', message: '开通成功：' + v.name, vip: v.vip, xiubi: u.xiubi};
};
// wallet, exchange, withdrawal, bills
const income = (u, since) => st.ledger.filter(l => l.uid === u.userid && l.amount > 0 && l.cur !== 'xiubi' && l.time >= since).reduce((s, l) => s + l.amount, 0);
R['/index/mobileapp/getmymidoudata'] = c => {
  const u = c.me;
  if (!u) return NOLOGIN;
  return {status: 1, xiudou: u.xiudou, jinrishouyi: String(income(u, sinceDays(1))), xingguangNumber: u.xingguang, xingguangratio: S.xingguangratio, lilv: S.lilv};
};
function exchange(c, cur, rate) {
  const u = c.me, n = int(c.p.pwealth);
  if (!u) return NOLOGIN;
  if (n <= 0 || n > u[cur]) return fail('兑换数量不正确');
  const coins = Math.floor(n * rate);
  if (coins < 1) return fail('兑换数量太少');
  move(u, cur, -n, '兑换金币');
  move(u, 'xiubi', coins, '兑换金币');
  return {status: 1, message: '兑换成功，获得' + coins + '金币', xiubi: u.xiubi, xiudou: u.xiudou, xingguangNumber: u.xingguang};
}
R['/index/mobileapp/exchange'] = c => exchange(c, 'xiudou', S.lilv);
R['/index/mobileapp/exchangexingguang'] = c => exchange(c, 'xingguang', S.xingguangratio);
R['/index/mobileapp/getwithdrawalsdata'] = c => {
  const u = c.me;
  if (!u) return NOLOGIN;
  if (!u.ishostress) return fail('只有主播可以提现');
  if (!(u.apply && u.apply.bankCardID)) return fail('请先绑定银行卡');
  return {status: 1, recharge_ratio: S.recharge_ratio, xiudou: u.xiudou, xingguangNumber: u.xingguang, tixian_ratio: S.tixian_ratio};
};
R['/index/mobileapp/processwithdrawals'] = c => {
  const u = c.me, n = int(c.p.wealth_gold);
  if (!u) return NOLOGIN;
  if (!u.ishostress) return fail('只有主播可以提现');
  if (!(u.apply && u.apply.bankCardID)) return fail('请先绑定银行卡');
  if (n <= 0 || n > u.xingguang) return fail('提现数量不正确');
  move(u, 'xingguang', -n, '提现');
  st.withdrawals.push({uid: u.userid, amount: n, rmb: n * S.tixian_ratio, time: now(), status: '审核中'});
  return {status: 1, message: '提现申请已提交，金额' + n * S.tixian_ratio + '元'};
};
const since6 = t => sinceDays([1, 2, 7, 30, 90, 36500][int(t) - 1] || 36500);
function bill(c, fn) { return c.me ? fn(c.me, since6(c.p.time)) : []; }
const giftRow = (g, other) => ({giftid: g.giftid, giftname: (D.gifts.find(x => x.id === g.giftid) || {}).name, giftnum: g.num, price: g.price,
  total: g.total, userid: other.userid, nickname: other.nickname, showid: other.showid, time: fmt(g.time)});
R['/index/mobileapp/sendgift'] = c => bill(c, (u, t) => st.gifts.filter(g => g.from === u.userid && g.time >= t).reverse().map(g => giftRow(g, users.get(g.to))));
R['/index/mobileapp/receivegift'] = c => bill(c, (u, t) => st.gifts.filter(g => g.to === u.userid && g.time >= t).reverse().map(g => giftRow(g, users.get(g.from))));
R['/index/mobileapp/detailcon'] = c => bill(c, (u, t) => st.ledger.filter(l => l.uid === u.userid && l.time >= t).reverse()
  .map(l => ({content: l.reason, cur: l.cur, amount: l.amount, time: fmt(l.time)})));
R['/index/mobileapp/rechargerecord'] = c => bill(c, (u, t) => st.recharges.filter(r => r.uid === u.userid && r.time >= t));
R['/index/mobileapp/withdrawals'] = c => bill(c, u => st.withdrawals.filter(w => w.uid === u.userid).reverse()
  .map(w => ({amount: w.amount, rmb: w.rmb, status: w.status, time: fmt(w.time)})));
// the QQ stand-in's unionid lookup (JSONP)
R['/oauth2.0/me'] = c => 'callback( ' + JSON.stringify({client_id: 'stand-in', openid: md5('openid|' + c.p.access_token),
  unionid: c.p.access_token ? 'UID_' + md5('unionid|' + c.p.access_token).toUpperCase() : undefined}) + ' );';

// ---------- gifts on the gift socket (socket.js calls this)
const GIFT_SALTS = ['GIFT_TOKEN_SECRET', 'GIFT_TOKEN_SALT_PLACEHOLDER'];
const TIERS = [[5000, 0.00002], [2000, 0.0001], [1000, 0.0005], [500, 0.001], [100, 0.005], [50, 0.01], [10, 0.03]];
function sendGift(uid, o) {
  const u = users.get(uid), bad = (status, message) => ({status, message, result: 0, credit: u ? u.xiubi : 0});
  if (!u || int(o.uid) !== uid) return bad(0, '请先登录');
  if (!GIFT_SALTS.some(k => eqi(o.token, md5(k + '|' + uid + '|gift|' + o.r)))) return bad(0, '签名错误');
  const g = D.gifts.find(x => x.id === int(o.giftid)), to = users.get(int(o.touid)), num = int(o.giftnum), bag = String(o.cid) === '0';
  if (!g || !to || num < 1) return bad(0, '礼物或对象不存在');
  if (to === u) return bad(0, '不能给自己送礼物');
  const total = g.price * num, oldLevel = vl(u);
  if (bag ? (u.beibao[g.id] || 0) < num : u.xiubi < total) return bag ? bad(0, '包裹里的礼物不够') : bad(-1, '余额不足');
  if (bag) u.beibao[g.id] -= num;
  pay(u, to, total, '送礼物', bag);
  st.gifts.push({from: uid, to: to.userid, giftid: g.id, num, price: g.price, total, roomid: int(o.roomid), time: now()});
  const hits = {};
  let cishu = 0, jiangjin = 0;
  if (g.lucky) for (let i = 0; i < Math.min(num, 100000); i++) {
    let x = Math.random();
    const t = TIERS.find(([, p]) => (x -= p) < 0);
    if (t) { hits[t[0]] = (hits[t[0]] || 0) + 1; cishu++; jiangjin += t[0] * g.price; }
  }
  if (jiangjin) move(u, 'xiubi', jiangjin, '幸运礼物中奖');
  if (st.rooms.has(int(o.roomid)) && !bag) u.yaoshi += Math.floor(total / S.keyPerCoins);
  const a = {status: 1, message: '', result: 1, credit: u.xiubi, ernie: cishu ? 2 : 0, giftnum: num, shape: o.shape || 'none',
    giftItem: giftItem(g), yaoshi: u.yaoshi, myuserinfo: Object.assign(chatUser(u, int(o.roomid)), {nickname: u.nickname}),
    touserinfo: {nickname: to.nickname, userid: to.userid, nobleLevel: noble(to), showid: to.showid, ishostress: to.ishostress,
      hostressLevel: zl(to), redVIP: to.vip === 2 ? 1 : 0, yellowVIP: to.vip === 3 ? 1 : 0}, jiangjin};
  for (const [b] of TIERS) a['cishu' + (b === 5000 ? '' : b)] = hits[b] || 0; // the client reads cishu as the 5000x count
  if (bag) a.shenyuGiftNum = u.beibao[g.id];
  if (vl(u) > oldLevel) Object.assign(a, {updatelevel: vl(u), shenji: u.nickname + ' 升级到富豪' + vl(u) + '级'});
  return a;
}

// ---------- static answers: placeholder picture, plain pages
const crcT = Array.from({length: 256}, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc = b => { let c = ~0; for (const x of b) c = crcT[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; };
function chunk(type, data) {
  const len = Buffer.alloc(4), sum = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
  len.writeUInt32BE(data.length); sum.writeUInt32BE(crc(td));
  return Buffer.concat([len, td, sum]);
}
const PNG = (() => { // 32x32 solid grey
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(32, 0); ihdr.writeUInt32BE(32, 4); ihdr[8] = 8; ihdr[9] = 2;
  const raw = Buffer.alloc(32 * 97, 0x9e); for (let y = 0; y < 32; y++) raw[y * 97] = 0;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
})();
const esc = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;');
const page = (title, body) => '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">' +
  '<title>' + esc(title) + '</title></head><body><h3>' + esc(title) + '</h3>' + body + '</body></html>';
function html(c) {
  const p = c.path;
  let m;
  if (p === '/mobile/pay.html') return c.req.method === 'POST'
    ? page('充值', '<p>支付未完成，账户未充值。</p>')
    : page('充值', (c.me ? '<p>' + esc(c.me.nickname) + ' 当前余额：' + c.me.xiubi + ' 金币</p>' : '') + '<form method="post">' +
      S.payPackages.map(y => '<p><label><input type="radio" name="money" value="' + y + '">' + y + ' 元 = ' + y * S.recharge_ratio * 10 + ' 金币</label></p>').join('') +
      '<button type="submit">支付</button></form>');
  if ((m = /^\/mobile\/notice\/view\/id\/(\d+)\.html$/.exec(p))) return D.notices[m[1]] ? page(D.notices[m[1]], '<p>' + esc(D.notices[m[1]]) + '</p>') : null;
  if (p.startsWith('/mobile/huodong/')) return page('活动', '<p>活动页面</p>');
  if (p.startsWith('/mobile/game/')) return page('游戏', '<p>游戏页面</p>');
  if ((m = /^\/index\/room\/index\/id\/(\d+)/.exec(p)) && st.rooms.has(+m[1])) return page(st.rooms.get(+m[1]).roomName, '<p>在线 ' + online(+m[1]) + ' 人</p>');
  if ((m = /^\/(?:mobile\/)?(\d+)$/.exec(p))) {
    const u = users.get(+m[1]) || [...users.values()].find(x => x.showid === +m[1]);
    return u ? page(u.nickname, '<p>ID ' + u.showid + '</p><p>' + esc(u.signature) + '</p>') : null;
  }
  if (p === '/') return page('直播', '<p>欢迎</p>');
  return null;
}

// ---------- HTTPS server
// multipart/form-data: text parts into c.p, file parts (with a filename) into c.files
function multipart(c) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(c.req.headers['content-type'] || ''), b = c.body;
  if (!m) return;
  const sep = Buffer.from('--' + (m[1] || m[2]));
  for (let i = b.indexOf(sep); i >= 0;) {
    const j = b.indexOf(sep, i + sep.length);
    if (j < 0) break;
    const part = b.slice(i + sep.length, j), h = part.indexOf('\r\n\r\n');
    const head = h >= 0 ? part.slice(0, h).toString() : '', name = /name="([^"]*)"/.exec(head);
    if (name) {
      const data = part.slice(h + 4, part.length - 2);
      if (/filename=/.test(head)) c.files[name[1]] = data; else c.p[name[1]] = data.toString('utf8');
    }
    i = j;
  }
}
function cookieSid(req) { const m = /(?:^|;\s*)PHPSESSID=([0-9a-f]+)/.exec(req.headers.cookie || ''); return m && m[1]; }
function handle(req, res) {
  const chunks = [];
  req.on('data', d => chunks.push(d));
  req.on('end', () => {
    const body = Buffer.concat(chunks), q = req.url.indexOf('?');
    const c = {req, res, body, path: q < 0 ? req.url : req.url.slice(0, q), me: users.get(st.sessions.get(cookieSid(req)))};
    c.p = Object.assign(parseParams(q < 0 ? '' : req.url.slice(q + 1)), /multipart/.test(req.headers['content-type'] || '') ? {} : parseParams(body.toString('utf8')));
    c.files = {};
    if (/multipart/.test(req.headers['content-type'] || '')) multipart(c);
    const send = (code, type, data) => { res.writeHead(code, {'Content-Type': type}); res.end(data); };
    try {
      if (c.path === '/uc_server/avatar.php') {
        const a = st.avatars.get(int(c.p.uid));
        return a ? send(200, 'image/jpeg', a) : send(200, 'image/png', PNG);
      }
      if (/\.(png|jpe?g|gif)$/i.test(c.path)) return send(200, 'image/png', PNG);
      if (/\.apk$/i.test(c.path)) return send(200, 'application/vnd.android.package-archive', 'xrlive package, version ' + S.versioncode); // the update download
      const f = R[c.path];
      if (f) {
        const out = f(c);
        if (typeof out !== 'string') return send(200, 'application/json; charset=utf-8', JSON.stringify(out));
        return send(200, out.startsWith('<') ? 'text/xml; charset=utf-8' : 'text/plain; charset=utf-8', out);
      }
      const h = html(c);
      return h ? send(200, 'text/html; charset=utf-8', h) : send(404, 'text/plain', 'not found');
    } catch (e) {
      console.error(c.path, e);
      send(500, 'text/plain', 'error');
    }
  });
}

module.exports = {https, tls, HOST, S, D, st, users, md5, eqi, int, now, chatUser, adminOf, sendGift,
  liveStart(uid) { const u = users.get(uid); if (u && u.room) { u.room.livestatus = 1; st.lives.set(uid, {start: now()}); } },
  liveEnd(uid) { const u = users.get(uid), l = st.lives.get(uid); if (u && u.room) u.room.livestatus = 0; if (l) { l.end = now(); st.lastLive.set(uid, l); st.lives.delete(uid); } }};
const sock = require('./socket')(module.exports);
process.on('uncaughtException', e => console.error(e)); // one bad socket message must not stop the stand-in
https.createServer(tls, handle).listen(PORT, HOST, () => console.log('backend stand-in: https://' + HOST + ':' + PORT + ', chat ' + S.chatAddr + ', gift ' + S.giftAddr));
