// Stand-in for the app's socket.io chat and gift servers (socket.io 4 with allowEIO3, for the app's
// 1.x Java client); started by server.js, which keeps the users, records and balances.
'use strict';
const {Server} = require('socket.io');
const SALTS = ['SIGN_SALT_PLACEHOLDER', 'YOUR_SIGN_SALT'];
const PAGE = 20;

module.exports = api => {
  const {https, tls, HOST, S, st, users, md5, eqi, int} = api;
  const listen = addr => {
    const srv = https.createServer(tls);
    srv.listen(+addr.split(':')[1] || 443, HOST);
    return new Server(srv, {allowEIO3: true, cors: {origin: true}});
  };
  const chat = listen(S.chatAddr), gifts = listen(S.giftAddr);
  const signed = o => !!o && o.yt != null && SALTS.some(s => eqi(o.yt_data, md5(o.yt + '|' + s)));
  const loginOk = o => { const u = signed(o) && users.get(int(o.userid)); return u && u.token && o.token === u.token ? u : null; };
  const rooms = new Map(); // roomid -> {members: Map userid -> socket, mics, queue, audio}
  const room = id => {
    if (!rooms.has(id)) {
      const m = st.rooms.get(id);
      rooms.set(id, {id, multi: !!m, members: new Map(), mics: Array(m ? m.videonumber : 0).fill(null), queue: [], audio: {}});
    }
    return rooms.get(id);
  };
  const tag = id => 'r' + id;
  const toUser = (r, uid, ev, o) => { const s = r.members.get(uid); if (s) s.emit(ev, o); };
  function page(r, n) {
    const all = [...r.members.values()].map(s => s.data.entry)
      .sort((a, b) => b.ishostress - a.ishostress || b.adminLevel - a.adminLevel || b.vlevel - a.vlevel);
    const lists = all.slice(n * PAGE, n * PAGE + PAGE);
    return {lists, listnum: lists.length};
  }
  function fmsinit(r) {
    const clientData = {};
    r.mics.forEach((_, i) => { clientData['audio_video' + (i + 1)] = !!r.audio['video' + (i + 1)]; });
    return {type: 'fmsinitData', time: new Date().toISOString(), paimaiData: r.queue.map(uid => ({userID: uid, name: r.members.get(uid).data.entry.name})),
      zaimaiData: r.mics.filter(Boolean), clientData};
  }
  function fillMics(r) {
    for (let i = 0; i < r.mics.length && r.queue.length; i++) {
      if (r.mics[i]) continue;
      const e = r.members.get(r.queue.shift()).data.entry;
      r.mics[i] = {userID: e.userid, name: e.name, showid: e.showid, nobleLevel: e.nobleLevel, redVIP: e.redVIP, yellowVIP: e.yellowVIP,
        videoname: 'video' + (i + 1), pbname: '_' + e.userid, videotime: -1, startTime: new Date().toISOString(), isMobile: 1};
      chat.to(tag(r.id)).emit('message', {type: 'jie', userinfo: r.mics[i]});
    }
  }
  function leaveMic(r, uid, s) {
    r.queue = r.queue.filter(x => x !== uid);
    const i = r.mics.findIndex(m => m && m.userID === uid);
    if (i >= 0) {
      chat.to(tag(r.id)).emit('message', {type: 'fang', userinfo: {userID: uid, name: r.mics[i].name, videoname: r.mics[i].videoname}});
      r.mics[i] = null;
    }
    if (s) s.emit('message', {type: 'fangmico', userinfo: {userID: uid}});
    fillMics(r);
  }
  function leave(s) {
    const d = s.data, r = d.room && rooms.get(d.room);
    if (!r || r.members.get(d.uid) !== s) return;
    r.members.delete(d.uid);
    leaveMic(r, d.uid);
    if (d.entry.simai) chat.to(tag(r.id)).emit('message', {type: 'fangsimai', userID: d.uid});
    s.leave(tag(r.id));
    chat.to(tag(r.id)).emit('logout', {user: {userid: d.uid, name: d.entry.name}});
    if (d.anchor) api.liveEnd(d.uid);
  }

  chat.on('connection', s => {
    s.data = {};
    s.on('login', o => {
      const u = loginOk(o), roomid = int(o && o.roomid);
      if (!u || s.data.uid) return;
      if ((st.kicked.get(roomid + '>' + u.userid) || 0) > Date.now()) return s.emit('message', {type: 'tiren'});
      const r = room(roomid), old = r.members.get(u.userid);
      if (old) { old.emit('message', {type: 'jichu'}); leave(old); old.disconnect(true); }
      const entry = Object.assign(api.chatUser(u, roomid), {carID: int(o.carID) ? u.carID : 0});
      if (o.yinshen) Object.assign(entry, {yinshen: true, shenmi: String(o.shenmi || '')});
      s.data = {uid: u.userid, room: roomid, entry, page: 1, anchor: int(o.ishostress) === 1 && roomid === u.userid};
      r.members.set(u.userid, s);
      s.join(tag(roomid));
      s.emit('userlist', page(r, 0));
      s.to(tag(roomid)).emit('joinuser', entry);
      if (r.multi) s.emit('message', fmsinit(r));
      if (s.data.anchor) api.liveStart(u.userid);
    });
    s.on('message', o => {
      const d = s.data, r = d.room != null && rooms.get(d.room);
      if (!signed(o) || !r) return; // also drops an inituserlist that comes before login
      delete o.yt; delete o.yt_data;
      const to = tag(r.id), uid = d.uid, u = users.get(uid);
      switch (o.type) {
        case 'inituserlist': return s.emit('userlist', page(r, d.page++));
        case 'message': case 'hanhua': case 'caitiao': case 'flower': case 'image': case 'magic': case 'touzi':
          if (u.isjinyan || st.muted.has(r.id + '>' + uid)) return s.emit('message', {type: 'gonggao', data: {msg: '您已被禁言', url: null}});
          if (o.siflag && o.touserid) { toUser(r, int(o.touserid), 'message', o); return s.emit('message', o); }
          return chat.to(to).emit('message', o);
        case 'jinzhifayan': case 'yunxufayan': case 'tiren': {
          const t = users.get(int(o.userID)), k = r.id + '>' + (t && t.userid);
          if (!t || api.adminOf(u, r.id) <= api.adminOf(t, r.id)) return;
          if (o.type === 'jinzhifayan') st.muted.add(k); else if (o.type === 'yunxufayan') st.muted.delete(k);
          else st.kicked.set(k, Date.now() + 3600000);
          return toUser(r, t.userid, 'message', o);
        }
        case 'add_admin': case 'del_admin': return; // the admin list is kept by the HTTP doact call
        case 'paimai':
          if (!r.multi || r.queue.includes(uid) || r.mics.some(m => m && m.userID === uid)) return;
          r.queue.push(uid);
          s.emit('message', {type: 'paimico', userinfo: {userID: uid}});
          return fillMics(r);
        case 'fangmai': return leaveMic(r, uid, s);
        case 'simai': d.entry.simai = int(o.value) || 1; return chat.to(to).emit('message', {type: 'simai', userID: uid, value: d.entry.simai});
        case 'fangsimai': d.entry.simai = 0; return chat.to(to).emit('message', {type: 'fangsimai', userID: uid});
        case 'audio_status': r.audio[o.name] = !!o.value; return chat.to(to).emit('message', o);
        default:
          if (/^(qingqiu|tongyi|jujue)/.test(o.type)) return toUser(r, int(o.touserid), 'message', o);
          return chat.to(to).emit('message', o);
      }
    });
    s.on('fullservermessage', o => {
      if (!signed(o) || !s.data.uid) return;
      delete o.yt; delete o.yt_data;
      if (o.myuserinfo && o.myuserinfo.uid == null) o.myuserinfo.uid = o.myuserinfo.userid;
      chat.emit('message', o);
    });
    s.on('disconnect', () => leave(s));
  });

  gifts.on('connection', s => {
    s.data = {};
    s.on('login', o => { const u = loginOk(o); if (u) s.data.uid = u.userid; });
    s.on('gift', (o, ack) => {
      const a = api.sendGift(s.data.uid, o || {});
      if (typeof ack === 'function') ack(a);
    });
  });

  return {online: id => (rooms.get(id) ? rooms.get(id).members.size : 0)};
};
