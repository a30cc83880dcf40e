#!/usr/bin/env python3
# Replacement of the app's backend for local runs: one process on 127.0.0.1 ports 80 and 443 answering every
# host name the app uses (API under /api/, Aliyun OSS uploads, media hosts, fee check). Standard library only.
import base64, email, hashlib, html, json, mimetypes, os, random, re, secrets, ssl, struct, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, unquote, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, 'run')
MEDIA = os.path.join(HERE, 'media')
OSS_DIR = os.path.join(RUN, 'oss')
OSS_HOST = 'oss-cn-hangzhou.aliyuncs.com'
MEDIA_HOSTS = {'media.example': 'lorrono', 'media.oss.example': 'demo-bucket', 'media-bucket.example': 'media-bucket'}
MEDIA_URL = 'http://media.example/'
LOCK = threading.RLock()
CONTENT = {1: 'articles', 3: 'feeds', 7: 'videos'}   # content type code -> table
PAGES = {'/privacy-b.html': ('服务协议', '使用本应用即表示您同意本协议：遵守法律法规，不发布违法违规内容，尊重他人权益。'),
         '/privacy.html': ('隐私条款', '我们只为提供服务收集必要的信息，妥善保管，不向第三方出售您的个人信息。'),
         '/privacy-c.html': ('个人信息收集清单', '手机号（注册与登录）、设备标识（消息推送）、相册与相机（发布图片和视频）。'),
         '/privacy-d.html': ('第三方SDK列表', '极光推送、ShareSDK（分享与第三方登录）、阿里云 OSS 与点播、穿山甲广告、支付宝支付。'),
         '/tribe/activity.html': ('部落活动', '部落活动正在筹备中，敬请期待。')}
FORMS = {'/widget/report': ('举报已提交', '我们会尽快处理。'), '/widget/renzhen': ('认证已提交', '请等待审核。')}
ORDERS = {'likestime desc,id desc': ('likestime', 'id'), 'id desc': ('id',), 'likes desc,id desc': ('likes', 'id')}


def log(*a):
    print(time.strftime('%Y-%m-%d %H:%M:%S'), *a, flush=True)


def now():
    return int(time.time())


def to_ts(s):
    return int(time.mktime(time.strptime(s, '%Y-%m-%d %H:%M')))


def fmt(t, f='%Y-%m-%d %H:%M'):
    return time.strftime(f, time.localtime(t))


def time_tran(t):
    d = now() - t
    if d < 60:
        return '刚刚'
    if d < 3600:
        return '%d分钟前' % (d // 60)
    if d < 86400:
        return '%d小时前' % (d // 3600)
    if d < 30 * 86400:
        return '%d天前' % (d // 86400)
    return fmt(t, '%Y-%m-%d')


def toint(v, default=0):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default


def mmss(sec):
    sec = toint(sec)
    return '%02d:%02d' % (sec // 60, sec % 60)


def pwhash(pw):
    return hashlib.sha256(pw.encode('utf-8')).hexdigest()


def ok(data=None, msg='ok'):
    r = {'code': 200, 'msg': msg}
    if data is not None:
        r['data'] = data
    return r


def err(msg, code=0):
    return {'code': code, 'msg': msg, 'error': msg}


NEED_LOGIN = err('请先登录', 401)


# ---------------------------------------------------------------- data

class DB:
    pass


def load_seed():
    s = json.load(open(os.path.join(HERE, 'seed.json'), encoding='utf-8'))
    DB.settings, DB.pay = s['settings'], s['pay']
    DB.users, DB.tokens = {}, {}
    for u in s['users']:
        u = dict(u)
        u['pwd'] = pwhash(u.pop('password')) if u.get('password') else ''
        u['createtime'] = to_ts(u['createtime'])
        u.setdefault('openid', '')
        u.setdefault('unionid', '')
        DB.tokens[u.pop('token')] = u['id']
        DB.users[u['id']] = u
    DB.follows = {(a, b): to_ts(t) for a, b, t in s['follows']}
    for name in ('feeds', 'videos', 'articles', 'comments', 'tribes'):
        table = {}
        for row in s[name]:
            row = dict(row)
            row['createtime'] = to_ts(row['createtime'])
            table[row['id']] = row
        setattr(DB, name, table)
    for f in DB.feeds.values():
        f.setdefault('VideoURL', None)
        f.setdefault('CoverURL', None)
        f.setdefault('video_time', 0)
    for c in DB.comments.values():
        c['likestime'] = c['createtime']
    DB.banners = s['banners']
    DB.orders = [dict(o) for o in s['orders']]
    DB.likes = {}        # (kind, target) -> {uid: time}; kind 1/3/7 = content, 'c' = a comment
    DB.collections = {}  # (type, target) -> {uid: time}
    DB.sticks = []       # (uid, feed id, time)
    DB.my_tribes = {}    # (uid, tribe id) -> time
    DB.sms = {}          # phone -> (code, expires)
    DB.rewards = []
    DB.ctypes = {}       # (bucket, key) -> content type of uploaded objects


def next_id(table):
    return max(table, default=0) + 1


def user_brief(uid):
    u = DB.users[uid]
    return {'uid': uid, 'username': u['username'], 'avatar': u['avatar'] or None, 'viptime': u['viptime']}


def login_data(u, token):
    return {'id': u['id'], 'uid': u['id'], 'Token': token, 'username': u['username'], 'avatar': u['avatar'] or None,
            'introduce': u['introduce'], 'phone': u['phone'], 'viptime': u['viptime'], 'validity': u['validity']}


def new_token(uid):
    t = secrets.token_hex(16)
    DB.tokens[t] = uid
    return t


def following(uid):
    return {b for (a, b) in DB.follows if a == uid}


def fans(uid):
    return {a for (a, b) in DB.follows if b == uid}


def likes(kind, target):
    return len(DB.likes.get((kind, target), {}))


def flag(store, key, me):
    return 1 if me and me in store.get(key, {}) else 0


def comment_count(ctype, fid):
    return sum(1 for c in DB.comments.values() if c['type'] == ctype and c['fid'] == fid)


def reply_count(cid):
    return sum(1 for c in DB.comments.values() if c['pid'] == cid)


def content_common(row, ctype, me):
    return {'id': row['id'], 'uid': row['uid'], 'users': user_brief(row['uid']),
            'likes': likes(ctype, row['id']), 'flower_like_count': flag(DB.likes, (ctype, row['id']), me),
            'shares': len(DB.collections.get((ctype, row['id']), {})),
            'toutiao_like_count': flag(DB.collections, (ctype, row['id']), me),
            'comments': comment_count(ctype, row['id']), 'comment_count': comment_count(ctype, row['id']),
            'follow_count': 1 if me and (me, row['uid']) in DB.follows else 0, 'views': row.get('views', 0)}


def feed_item(f, me):
    d = content_common(f, 3, me)
    d.update({'content': f['content'], 'tid': f['tid'], 'picurl': list(f['picurl']), 'oldpicurl': list(f['picurl']),
              'VideoURL': f['VideoURL'], 'CoverURL': f['CoverURL'], 'video_time': mmss(f['video_time']),
              'tops': f.get('tops', 0), 'top_like_count': 1 if any(s[0] == me and s[1] == f['id'] for s in DB.sticks) else 0,
              'createtime': fmt(f['createtime'])})
    return d


def video_item(v, me):
    d = content_common(v, 7, me)
    d.update({'title': v['title'], 'VideoURL': v['VideoURL'], 'CoverURL': v['CoverURL'],
              'video_time': mmss(v['video_time']), 'video_type': v['video_type'], 'createtime': fmt(v['createtime'])})
    return d


def article_item(a, me, full=False):
    d = content_common(a, 1, me)
    d.update({'title': a['title'], 'type': a['type'], 'createtime': {'time_tran': time_tran(a['createtime'])},
              'videoId': a['videoId'], 'VideoURL': a['VideoURL'], 'CoverURL': a['CoverURL'],
              'video_time': mmss(a['video_time']) if a['videoId'] else '', 'picurl': list(a['picurl']),
              'lable': list(a['lable'])})
    if full:
        d['content'] = a['content']
    return d


def comment_item(c, me, with_replies=True):
    ru = DB.users.get(c['reply_user'])
    d = {'id': c['id'], 'pid': c['pid'], 'fid': c['fid'], 'type': c['type'], 'uid': c['uid'],
         'reply_user': c['reply_user'], 'users': user_brief(c['uid']),
         'reply_user_detial': {'uid': ru['id'], 'username': ru['username']} if ru else {'uid': 0, 'username': ''},
         'content': c['content'], 'createtime': fmt(c['createtime']), 'likes': likes('c', c['id']),
         'FlowerLike': flag(DB.likes, ('c', c['id']), me), 'reply_count': reply_count(c['id'])}
    if with_replies:
        reps = sorted((r for r in DB.comments.values() if r['pid'] == c['id']), key=lambda r: -r['id'])[:3]
        d['reply'] = [comment_item(r, me, False) for r in reps]
    return d


def tribe_item(t, me, full=False):
    d = {'id': t['id'], 'sn': t['sn'], 'title': t['title'], 'desc': t['desc'], 'picurl': t['picurl'],
         'type': t['class_type'], 'favor_count': 1 if me and (me, t['id']) in DB.my_tribes else 0}
    if full:
        d.update({'users': user_brief(t['uid']), 'createtime': fmt(t['createtime']), 'appsurl': t['appsurl'],
                  'post_title': t['post_title']})
    return d


def paged(items, q, per_page):
    page = max(1, toint(q.get('page'), 1))
    part = items[(page - 1) * per_page: page * per_page]
    return {'data': part, 'per_page': per_page, 'total': len(items), 'current_page': page,
            'last_page': max(1, -(-len(items) // per_page))}


def paged_ok(items, q, per_page):
    return ok(paged(items, q, per_page))


def unlike_set(q):
    return {toint(x) for x in q.get('unlike', '').split(',') if x.strip()}


def sort_by(items, orderby, me_key):
    keys = ORDERS.get(orderby, ('id',))
    return sorted(items, key=lambda x: tuple(me_key(x, k) for k in keys), reverse=True)


# ---------------------------------------------------------------- API handlers

API = {}


def api(*paths):
    def reg(fn):
        for p in paths:
            API[p] = fn
        return fn
    return reg


def valid_phone(p):
    return re.fullmatch(r'1[3-9]\d{9}', p or '') is not None


def send_sms(phone):
    code = '%06d' % random.randint(0, 999999)
    DB.sms[phone] = (code, now() + 600)
    log('SMS', phone, code)


def check_sms(phone, code):
    c = DB.sms.get(phone)
    if not c or c[1] < now() or c[0] != (code or '').strip():
        return False
    del DB.sms[phone]
    return True


def find_by_phone(phone):
    return next((u for u in DB.users.values() if phone and u['phone'] == phone), None)


def create_user(phone='', username='', avatar='', openid='', unionid='', password=''):
    uid = next_id(DB.users)
    u = {'id': uid, 'phone': phone, 'pwd': pwhash(password) if password else '', 'openid': openid, 'unionid': unionid,
         'username': username or ('用户' + (phone[-4:] if phone else str(uid))), 'avatar': avatar, 'introduce': '',
         'viptime': 0, 'validity': 0, 'role': '普通用户', 'createtime': now()}
    DB.users[uid] = u
    return u


@api('sms/send')
def h_sms(r):
    phone = r.q.get('phone', '')
    if not valid_phone(phone):
        return err('手机号格式不正确')
    send_sms(phone)
    return {'code': 200, 'msg': '验证码已发送', 'data': '验证码已发送'}


@api('login/register')
def h_register(r):
    phone, pw = r.q.get('phone', ''), r.q.get('password', '')
    if not valid_phone(phone):
        return err('手机号格式不正确')
    if not pw:
        return err('密码不能为空')
    if find_by_phone(phone):
        return err('该手机号已注册')
    if not check_sms(phone, r.q.get('code')):
        return err('验证码错误或已过期')
    u = create_user(phone=phone, password=pw)
    return ok(login_data(u, new_token(u['id'])), '注册成功')


@api('login/login')
def h_login(r):
    u = find_by_phone(r.q.get('phone', ''))
    if not u:
        return err('用户不存在')
    pw = r.q.get('password', '')
    if not (u['pwd'] and u['pwd'] == pwhash(pw)) and not check_sms(u['phone'], pw):
        return err('密码错误')
    return ok(login_data(u, new_token(u['id'])), '登录成功')


def third_party_user(openid, unionid, nickname='', avatar=''):
    u = None
    if unionid:
        u = next((x for x in DB.users.values() if x['unionid'] == unionid), None)
    if not u and openid:
        u = next((x for x in DB.users.values() if x['openid'] == openid), None)
    if not u:
        u = create_user(username=nickname, avatar=avatar, openid=openid, unionid=unionid)
    return u


@api('login/wxlogin')
def h_wxlogin(r):
    openid, unionid = r.q.get('openid', ''), r.q.get('unionid', '')
    if not openid and not unionid:
        return err('授权信息缺失')
    u = third_party_user(openid, unionid, r.q.get('nickname', ''), r.q.get('headimgurl', ''))
    return ok(login_data(u, new_token(u['id'])), '登录成功')


@api('login/set_password')
def h_set_password(r):
    phone, pw = r.q.get('phone', ''), r.q.get('password', '')
    u = find_by_phone(phone)
    if not u:
        return err('用户不存在')
    if not pw:
        return err('密码不能为空')
    if not check_sms(phone, r.q.get('code')):
        return err('验证码错误或已过期')
    u['pwd'] = pwhash(pw)
    return ok(None, '密码设置成功')


@api('setting/index')
def h_setting(r):
    s = dict(DB.settings)
    # an app older than the latest version is offered the update
    if [toint(p) for p in r.q.get('version', s['version']).split('.')] < [toint(p) for p in s['version'].split('.')]:
        s['is_update'] = 1
    return ok(s)


@api('feeds/validity')
def h_validity(r):
    if not r.me:
        return err('未登录', 401)
    return ok({'validity': str(DB.users[r.me]['validity'])})


# users

@api('users/info')
def h_user_info(r):
    uid = toint(r.q.get('id'))
    u = DB.users.get(uid)
    if not u:
        return err('用户不存在')
    d = user_brief(uid)
    d.update({'avatar': u['avatar'], 'introduce': u['introduce'], 'role': u['role'], 'follow': len(following(uid)),
              'followed': len(fans(uid)), 'follow_count': 1 if r.me and (r.me, uid) in DB.follows else 0})
    return ok(d)


@api('users/follow')
def h_follow(r):
    if not r.me:
        return NEED_LOGIN
    target = toint(r.q.get('id')) or toint(r.q.get('fid'))
    if target not in DB.users:
        return err('用户不存在')
    if target == r.me:
        return err('不能关注自己')
    if (r.me, target) in DB.follows:
        del DB.follows[(r.me, target)]
        return ok(None, '已取消关注')
    DB.follows[(r.me, target)] = now()
    return ok(None, '关注成功')


@api('users/fans', 'users/my_follow')
def h_fans(r):
    uid = toint(r.q.get('user_id')) or r.me
    rows = [(a if r.path == 'users/fans' else b, t) for (a, b), t in DB.follows.items()
            if (b if r.path == 'users/fans' else a) == uid]
    rows.sort(key=lambda x: -x[1])
    items = [dict(user_brief(u), createtime=fmt(t, '%Y-%m-%d')) for u, t in rows]
    return paged_ok(items, r.q, 20)


@api('users/UserList')
def h_user_list(r):
    kw = r.q.get('keyword', '').strip()
    us = sorted((u for u in DB.users.values() if kw in u['username']), key=lambda u: u['id'])
    items = [dict(user_brief(u['id']), introduce=u['introduce'], follow=len(following(u['id'])),
                  followed=len(fans(u['id'])), follow_count=1 if r.me and (r.me, u['id']) in DB.follows else 0)
             for u in us]
    return paged_ok(items, r.q, 20)


@api('users/save')
def h_user_save(r):
    if not r.me:
        return NEED_LOGIN
    u = DB.users[r.me]
    fields = [k for k in ('username', 'introduce', 'avatar') if k in r.q]
    if not fields:
        return err('没有要修改的内容')
    if 'username' in r.q and not r.q['username'].strip():
        return err('昵称不能为空')
    for k in fields:
        u[k] = r.q[k].strip() if k == 'username' else r.q[k]
    return ok(None, '修改成功')


@api('users/user_del')
def h_user_del(r):
    if not r.me:
        return NEED_LOGIN
    uid = r.me
    del DB.users[uid]
    for t in [t for t, u in DB.tokens.items() if u == uid]:
        del DB.tokens[t]
    DB.follows = {k: v for k, v in DB.follows.items() if uid not in k}
    for name in ('feeds', 'videos', 'articles', 'tribes'):
        table = getattr(DB, name)
        for i in [i for i, row in table.items() if row['uid'] == uid]:
            del table[i]
    gone = {c['id'] for c in DB.comments.values() if c['uid'] == uid}
    gone |= {c['id'] for c in DB.comments.values() if c['pid'] in gone
             or (c['type'] in CONTENT and c['fid'] not in getattr(DB, CONTENT[c['type']]))}
    for i in gone:
        del DB.comments[i]
    for store in (DB.likes, DB.collections):
        for users in store.values():
            users.pop(uid, None)
    DB.sticks = [s for s in DB.sticks if s[0] != uid]
    DB.my_tribes = {k: v for k, v in DB.my_tribes.items() if k[0] != uid}
    return ok(None, '账号已注销')


# feeds

def feed_list(r, base=None, author_filter=True, only_video=False):
    q = r.q
    rows = list(DB.feeds.values()) if base is None else base
    t, tid, kw, uid = q.get('type', 'new'), toint(q.get('tid')), q.get('keyword', '').strip(), toint(q.get('user_id'))
    if only_video:
        rows = [f for f in rows if f['VideoURL']]
    if t == 'my_follow':
        fl = following(r.me) if r.me else set()
        rows = [f for f in rows if f['uid'] in fl]
    if tid > 0:
        rows = [f for f in rows if f['tid'] == tid]
    if kw:
        rows = [f for f in rows if kw in f['content'] or kw in DB.users[f['uid']]['username']]
    if uid and author_filter:
        rows = [f for f in rows if f['uid'] == uid]
    un = unlike_set(q)
    rows = [f for f in rows if f['id'] not in un]
    if base is None:
        if t == 'hot':
            rows.sort(key=lambda f: (f.get('tops', 0) * 10 + likes(3, f['id']) * 2 + comment_count(3, f['id'])
                                     + f['views'] // 100, f['id']), reverse=True)
        else:
            rows.sort(key=lambda f: f['id'], reverse=True)
    return paged_ok([feed_item(f, r.me) for f in rows], q, 10)


@api('feeds/feeds')
def h_feeds(r):
    return feed_list(r)


@api('feeds/videos')
def h_feed_videos(r):
    return feed_list(r, only_video=True)


@api('users/user_content')
def h_user_content(r):
    uid = toint(r.q.get('user_id')) or r.me
    if r.q.get('type') == '7':
        rows = sorted((v for v in DB.videos.values() if v['uid'] == uid), key=lambda v: -v['id'])
        return paged_ok([video_item(v, r.me) for v in rows], r.q, 10)
    rows = sorted((f for f in DB.feeds.values() if f['uid'] == uid), key=lambda f: -f['id'])
    return feed_list(r, base=rows, author_filter=False)


def collected(ctype, uid, table):
    col = [(users[uid], t) for (ty, t), users in DB.collections.items() if ty == ctype and uid in users and t in table]
    return [table[t] for _, t in sorted(col, reverse=True)]


@api('users/feeds_collection')
def h_feeds_collection(r):
    uid = toint(r.q.get('user_id')) or r.me
    if not uid:
        return dict(NEED_LOGIN, data=paged([], r.q, 10))
    return feed_list(r, base=collected(3, uid, DB.feeds), author_filter=False)


@api('feeds/details')
def h_feed_details(r):
    f = DB.feeds.get(toint(r.q.get('id')))
    if not f:
        return err('内容不存在')
    f['views'] = f.get('views', 0) + 1
    return ok(feed_item(f, r.me))


@api('feeds/rand_feeds')
def h_rand_feeds(r):
    cur = toint(r.q.get('id'))
    rows = [f for f in DB.feeds.values() if f['id'] != cur]
    rows = random.sample(rows, min(6, len(rows)))
    return ok({'data': [feed_item(f, r.me) for f in rows], 'per_page': 6})


@api('feeds/add')
def h_feed_add(r):
    if not r.me:
        return NEED_LOGIN
    q = r.q
    tid = toint(q.get('tid'))
    if tid not in {c['id'] for c in DB.settings['FeedsClass']}:
        return err('请选择分类')
    pics = [p for p in q.get('picurl', '').split(',') if p.strip()]
    video = q.get('VideoURL', '').strip() or None
    content = q.get('content', '').strip()
    if not content and not pics and not video:
        return err('内容不能为空')
    fid = next_id(DB.feeds)
    cover = None
    if video:
        cover = q.get('CoverURL', '').strip() or video + '?x-oss-process=video/snapshot,t_10000,f_jpg,h_640'
    DB.feeds[fid] = {'id': fid, 'uid': r.me, 'tid': tid, 'content': content, 'picurl': [] if video else pics,
                     'VideoURL': video, 'CoverURL': cover, 'video_time': toint(q.get('video_time')),
                     'videoId': q.get('videoId', ''), 'views': 0, 'tops': 0, 'createtime': now()}
    return ok({'id': fid}, '发布成功')


def content_row(ctype, target):
    table = CONTENT.get(ctype)
    return getattr(DB, table).get(target) if table else None


def toggle(store, key, me):
    users = store.setdefault(key, {})
    if me in users:
        del users[me]
        return False
    users[me] = now()
    return True


@api('feeds/Fabulous', 'video/Fabulous')
def h_like(r):
    if not r.me:
        return NEED_LOGIN
    ctype, target = toint(r.q.get('type')), toint(r.q.get('fid')) or toint(r.q.get('id'))
    if ctype in (4, 8, 9):
        c = DB.comments.get(target)
        if not c:
            return err('评论不存在')
        if toggle(DB.likes, ('c', target), r.me):
            c['likestime'] = now()
            return ok(None, '点赞成功')
        return ok(None, '已取消点赞')
    if not content_row(ctype, target):
        return err('内容不存在')
    return ok(None, '点赞成功' if toggle(DB.likes, (ctype, target), r.me) else '已取消点赞')


@api('feeds/Collection', 'video/Collection')
def h_collect(r):
    if not r.me:
        return NEED_LOGIN
    ctype, target = toint(r.q.get('type')), toint(r.q.get('fid')) or toint(r.q.get('id'))
    if not content_row(ctype, target):
        return err('内容不存在')
    return ok(None, '收藏成功' if toggle(DB.collections, (ctype, target), r.me) else '已取消收藏')


@api('video/sticktotop')
def h_stick(r):
    if not r.me:
        return NEED_LOGIN
    f = DB.feeds.get(toint(r.q.get('fid')) or toint(r.q.get('id')))
    if not f:
        return err('内容不存在')
    DB.sticks.append((r.me, f['id'], now()))
    f['tops'] = f.get('tops', 0) + 1
    return ok({'tops': f['tops']}, '置顶成功')


# comments

def comment_key(c, k):
    return likes('c', c['id']) if k == 'likes' else c[k]


@api('feeds/comment_list', 'video/comment_list', 'toutiao/comment_list')
def h_comment_list(r):
    default = {'feeds/comment_list': 3, 'video/comment_list': 7, 'toutiao/comment_list': 1}[r.path]
    ctype, fid = toint(r.q.get('type'), default) or default, toint(r.q.get('id'))
    rows = [c for c in DB.comments.values() if c['type'] == ctype and c['fid'] == fid and c['pid'] == 0]
    rows = sort_by(rows, r.q.get('orderby', 'id desc'), comment_key)
    return paged_ok([comment_item(c, r.me) for c in rows], r.q, toint(r.q.get('pagesize')) or 20)


@api('toutiao/comment_reply_list')
def h_reply_list(r):
    pid = toint(r.q.get('pid'))
    rows = [c for c in DB.comments.values() if c['pid'] == pid and pid]
    rows = sort_by(rows, r.q.get('orderby', 'id desc'), comment_key)
    return paged_ok([comment_item(c, r.me, False) for c in rows], r.q, 20)


@api('feeds/comment', 'toutiao/comment')
def h_comment(r):
    if not r.me:
        return NEED_LOGIN
    q = r.q
    ctype = toint(q.get('type')) or (1 if r.path == 'toutiao/comment' else 3)
    fid, pid, content = toint(q.get('fid')), toint(q.get('pid')), q.get('content', '').strip()
    if not content_row(ctype, fid):
        return err('内容不存在')
    if not content:
        return err('评论内容不能为空')
    if pid:
        parent = DB.comments.get(pid)
        if not parent or parent['type'] != ctype or parent['fid'] != fid:
            return err('评论不存在')
        pid = parent['pid'] or parent['id']
    cid = next_id(DB.comments)
    t = now()
    c = {'id': cid, 'type': ctype, 'fid': fid, 'pid': pid, 'uid': r.me, 'reply_user': toint(q.get('reply_user')),
         'content': content, 'createtime': t, 'likestime': t}
    DB.comments[cid] = c
    return ok({'data': [comment_item(c, r.me)]}, '评论成功')


# small videos

@api('video/get_list')
def h_video_list(r):
    q = r.q
    rows = list(DB.videos.values())
    t, vt, kw, uid = q.get('type', 'new'), toint(q.get('video_type')), q.get('keyword', '').strip(), toint(q.get('user_id'))
    if t == 'my_follow':
        fl = following(r.me) if r.me else set()
        rows = [v for v in rows if v['uid'] in fl]
    if vt:
        rows = [v for v in rows if v['video_type'] == vt]
    if kw:
        rows = [v for v in rows if kw in v['title']]
    if uid:
        rows = [v for v in rows if v['uid'] == uid]
    un = unlike_set(q)
    rows = [v for v in rows if v['id'] not in un]
    if t == 'hot':
        rows.sort(key=lambda v: (likes(7, v['id']) * 2 + comment_count(7, v['id']) + v['views'] // 100, v['id']), reverse=True)
    else:
        rows.sort(key=lambda v: v['id'], reverse=True)
    return paged_ok([video_item(v, r.me) for v in rows], q, 10)


@api('video/add')
def h_video_add(r):
    if not r.me:
        return NEED_LOGIN
    q = r.q
    video = q.get('VideoURL', '').strip()
    if not video:
        return err('请上传视频')
    vt = toint(q.get('type'))
    if vt not in {c['video_type'] for c in DB.settings['VideoClass']}:
        return err('请选择分类')
    vid = next_id(DB.videos)
    DB.videos[vid] = {'id': vid, 'uid': r.me, 'title': q.get('title', '').strip(), 'VideoURL': video,
                      'CoverURL': q.get('CoverURL', '').strip() or video + '?x-oss-process=video/snapshot,t_10000,f_jpg,h_378',
                      'video_time': toint(q.get('video_time')), 'video_type': vt, 'videoId': q.get('videoId', ''),
                      'views': 0, 'createtime': now()}
    return ok({'id': vid}, '发布成功')


# news

def article_list(r, rows, sort=True):
    q = r.q
    t, kw = q.get('type', 'new'), q.get('keyword', '').strip()
    if t == 'my_follow':
        fl = following(r.me) if r.me else set()
        rows = [a for a in rows if a['uid'] in fl]
    elif t == 'userslist':
        uid = toint(q.get('user_id'))
        rows = [a for a in rows if a['uid'] == uid]
    elif t in {c['type'] for c in DB.settings['ToutiaoClass']}:
        rows = [a for a in rows if a['type'] == t]
    if kw:
        rows = [a for a in rows if kw in a['title'] or kw in a['content']]
    un = unlike_set(q)
    rows = [a for a in rows if a['id'] not in un]
    if sort:
        if t == 'hot':
            rows.sort(key=lambda a: (a['views'] + likes(1, a['id']) * 50, a['id']), reverse=True)
        else:
            rows.sort(key=lambda a: a['id'], reverse=True)
    return paged_ok([article_item(a, r.me) for a in rows], q, 10)


@api('toutiao/get_list')
def h_articles(r):
    return article_list(r, list(DB.articles.values()))


@api('users/toutiao_collection')
def h_article_collection(r):
    uid = toint(r.q.get('user_id')) or r.me
    if not uid:
        return dict(NEED_LOGIN, data=paged([], r.q, 10))
    return article_list(r, collected(1, uid, DB.articles), sort=False)


@api('toutiao/details')
def h_article_details(r):
    a = DB.articles.get(toint(r.q.get('id')))
    if not a:
        return err('文章不存在')
    a['views'] += 1
    return ok(article_item(a, r.me, True))


@api('toutiao/stags_hot')
def h_stags_hot(r):
    label = r.q.get('label', '')
    rows = sorted((a for a in DB.articles.values() if label in a['lable']), key=lambda a: -a['views'])
    return paged_ok([article_item(a, r.me) for a in rows], r.q, 10)


# tribes

@api('tribe/Tribe_list')
def h_tribes(r):
    q = r.q
    t, kw = q.get('type', ''), q.get('keyword', '').strip()
    rows = [x for x in DB.tribes.values() if x['approved']]
    if t == '-1':
        mine = {tid: ts for (u, tid), ts in DB.my_tribes.items() if u == r.me}
        rows = sorted((x for x in rows if x['id'] in mine), key=lambda x: -mine[x['id']])
    elif t != '-99':
        rows = [x for x in rows if x['class_type'] == t]
    if kw:
        rows = [x for x in rows if kw in x['sn'] or kw in x['title']]
    if t != '-1':
        rows.sort(key=lambda x: x['id'])
    return paged_ok([tribe_item(x, r.me) for x in rows], q, 3)


@api('tribe/adv')
def h_tribe_adv(r):
    return ok(list(DB.banners))


@api('tribe/details')
def h_tribe_details(r):
    t = DB.tribes.get(toint(r.q.get('id')))
    if not t:
        return err('部落不存在')
    if not t['approved']:
        return err('审核未通过')
    if r.me:
        DB.my_tribes.setdefault((r.me, t['id']), now())
    return ok(tribe_item(t, r.me, True))


@api('tribe/del')
def h_tribe_del(r):
    if not r.me:
        return NEED_LOGIN
    if DB.my_tribes.pop((r.me, toint(r.q.get('id'))), None) is None:
        return err('未加入该部落')
    return ok(None, '已移除')


# membership

@api('feeds/paydetails')
def h_paydetails(r):
    p = DB.pay
    return ok({'vip_price': p['vip_price'], 'vip_oprice': p['vip_oprice'], 'data': dict(p['promo'])})


@api('feeds/vipdetails')
def h_vipdetails(r):
    if not r.me:
        return err('未登录')
    v = DB.users[r.me]['validity']
    if not v:
        return err('未购买会员')
    if v < now():
        return err('会员已失效')
    return ok({'validity': str(v), 'end_time': fmt(v, '%Y-%m-%d')})


@api('alipay/pay')
def h_pay(r):
    if not r.me:
        return NEED_LOGIN
    t = now()
    no = time.strftime('%Y%m%d%H%M%S', time.localtime(t)) + '%06d' % random.randint(0, 999999)
    DB.orders.append({'id': len(DB.orders) + 1, 'uid': r.me, 'out_trade_no': no, 'amount': DB.pay['vip_price'],
                      'status': 'unpaid', 'create_time': fmt(t, '%Y-%m-%d'), 'end_time': ''})
    biz = json.dumps({'out_trade_no': no, 'total_amount': DB.pay['vip_price'], 'subject': 'VIP会员',
                      'product_code': 'QUICK_MSECURITY_PAY'}, ensure_ascii=False, separators=(',', ':'))
    order = urlencode([('app_id', 'local'), ('biz_content', biz), ('charset', 'utf-8'),
                       ('method', 'alipay.trade.app.pay'), ('out_trade_no', no), ('timestamp', fmt(t, '%Y-%m-%d %H:%M:%S')),
                       ('version', '1.0')])
    return ok(order, '订单已创建')


@api('users/order_list')
def h_orders(r):
    if not r.me:
        return dict(NEED_LOGIN, data=paged([], r.q, 20))
    rows = [o for o in reversed(DB.orders) if o['uid'] == r.me and o['status'] == 'paid']
    items = [{'id': o['id'], 'uid': o['uid'], 'username': DB.users[r.me]['username'], 'create_time': o['create_time'],
              'end_time': o['end_time'], 'amount': o['amount']} for o in rows]
    return paged_ok(items, r.q, 20)


# uploads

@api('feeds/ststoken')
def h_sts(r):
    exp = time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(now() + 3600))
    return {'StatusCode': 200, 'AccessKeyId': 'STS.' + secrets.token_hex(8), 'AccessKeySecret': secrets.token_hex(16),
            'SecurityToken': secrets.token_urlsafe(32), 'Expiration': exp}


@api('upload/ossupload')
def h_ossupload(r):
    if not r.me:
        return {'uploaded': False, 'error': {'message': '请先登录'}}
    f = r.files.get('file')
    if not f or not f[2]:
        return {'uploaded': False, 'error': {'message': '没有上传文件'}}
    name, ctype, data = f
    ext = os.path.splitext(name or '')[1].lower() or mimetypes.guess_extension(ctype or '') or '.bin'
    prefix = r.q.get('dir', '').strip('/') or 'avatar'
    key = '%s/%s%s' % (prefix, hashlib.md5(data + str(time.time()).encode()).hexdigest(), ext)
    store_object('lorrono', key, data, ctype)
    return {'uploaded': True, 'url': MEDIA_URL + key}


# reward report and fee check

@api('users/cfc_update')
def h_cfc(r):
    uid = r.me or toint(r.q.get('uid'))
    if uid not in DB.users:
        return NEED_LOGIN
    rec = {'id': len(DB.rewards) + 1, 'uid': uid, 'type': toint(r.q.get('type')), 'relate_object': toint(r.q.get('relate_object')),
           'name': r.q.get('name', ''), 'process': toint(r.q.get('process')), 'callback': toint(r.q.get('callback')), 'time': now()}
    DB.rewards.append(rec)
    log('REWARD', uid, rec['type'], rec['relate_object'], rec['name'])
    return ok({'id': rec['id']}, '已记录')


@api('huanhuandaba.php')
def h_fee(r):
    return {'status': 1, 'msg': '授权校验未通过，请联系开发者获取授权。', 'dismiss': 0}


# legacy php calls: body is the JSON envelope {token, data:{...}}, answers use status 1/0

def legacy_user(data):
    info = data.get('qq_user_info') or data.get('wechat_user_info') or {}
    if not isinstance(info, dict):
        info = {}
    nick = info.get('nickname') or (info.get('info') or {}).get('nickname', '')
    avatar = info.get('headimgurl') or (info.get('info') or {}).get('figureurl_qq', '')
    return str(info.get('openid') or info.get('openId') or ''), str(info.get('unionid') or ''), nick, avatar


@api('ajax.php')
def h_ajax(r):
    d = r.env.get('data') or {}
    if d.get('action') != 'get_smscode':
        return {'status': 0, 'error': '未知操作'}
    if not valid_phone(d.get('mobile')):
        return {'status': 0, 'error': '手机号格式不正确'}
    send_sms(d['mobile'])
    return {'status': 1, 'msg': '验证码已发送'}


@api('user.login.php')
def h_legacy_login(r):
    d = r.env.get('data') or {}
    phone = str(d.get('username', ''))
    if not valid_phone(phone):
        return {'status': 0, 'error': '手机号格式不正确'}
    if not check_sms(phone, str(d.get('verifycode', ''))):
        return {'status': 0, 'error': '验证码错误或已过期'}
    openid, unionid, nick, avatar = legacy_user(d)
    u = find_by_phone(phone) or create_user(phone=phone, username=nick, avatar=avatar)
    if openid:
        u['openid'] = openid
    if unionid:
        u['unionid'] = unionid
    return {'status': 1, 'message': '登录成功', 'data': login_data(u, new_token(u['id']))}


@api('user.wxreg.php')
def h_legacy_wxreg(r):
    openid, unionid, nick, avatar = legacy_user(r.env.get('data') or {})
    if not openid and not unionid:
        return {'status': 0, 'error': '授权信息缺失'}
    u = third_party_user(openid, unionid, nick, avatar)
    return {'status': 1, 'message': '登录成功', 'data': login_data(u, new_token(u['id']))}


@api('user.comments.php')
def h_legacy_comments(r):
    d = r.env.get('data') or {}
    cat, author = toint(d.get('cat')), toint(d.get('author'))
    page, size = max(0, toint(d.get('page'))), toint(d.get('pagesize')) or 20
    rows = [c for c in DB.comments.values() if (not cat or c['type'] == cat) and (not author or c['uid'] == author)]
    rows.sort(key=lambda c: -c['id'])
    return {'status': 1, 'data': [comment_item(c, r.me, False) for c in rows[page * size:(page + 1) * size]]}


# ---------------------------------------------------------------- objects (OSS + media hosts)

def obj_path(root, bucket, key):
    parts = [p for p in key.split('/') if p]
    if not parts or any(p in ('.', '..') for p in parts):
        return None
    return os.path.join(root, bucket, *parts)


def store_object(bucket, key, data, ctype):
    p = obj_path(OSS_DIR, bucket, key)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as fh:
        fh.write(data)
    DB.ctypes[(bucket, key)] = ctype or mimetypes.guess_type(key)[0] or 'application/octet-stream'


def load_object(bucket, key):
    for root in (OSS_DIR, MEDIA):
        p = obj_path(root, bucket, key)
        if p and os.path.isfile(p):
            with open(p, 'rb') as fh:
                data = fh.read()
            ctype = DB.ctypes.get((bucket, key)) or mimetypes.guess_type(key)[0] or 'application/octet-stream'
            return data, ctype, os.path.getmtime(p)
    return None


def image_size(data):
    if data[:8] == b'\x89PNG\r\n\x1a\n':
        return struct.unpack('>II', data[16:24]), 'png'
    if data[:6] in (b'GIF87a', b'GIF89a'):
        return struct.unpack('<HH', data[6:10]), 'gif'
    if data[:2] == b'\xff\xd8':
        i = 2
        while i + 9 < len(data):
            if data[i] != 0xFF:
                i += 1
                continue
            m = data[i + 1]
            if 0xC0 <= m <= 0xCF and m not in (0xC4, 0xC8, 0xCC):
                h, w = struct.unpack('>HH', data[i + 5:i + 9])
                return (w, h), 'jpg'
            i += 2 + struct.unpack('>H', data[i + 2:i + 4])[0]
    return None, None


_CRC_TABLE = []
for _n in range(256):
    _c = _n
    for _ in range(8):
        _c = (_c >> 1) ^ 0xC96C5795D7870F42 if _c & 1 else _c >> 1
    _CRC_TABLE.append(_c)


def crc64(data):
    c = 0xFFFFFFFFFFFFFFFF
    t = _CRC_TABLE
    for b in data:
        c = t[(c ^ b) & 0xFF] ^ (c >> 8)
    return c ^ 0xFFFFFFFFFFFFFFFF


# ---------------------------------------------------------------- HTTP

class Req:
    pass


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'AliyunOSS'
    timeout = 30
    disable_nagle_algorithm = True

    def setup(self):
        super().setup()
        if isinstance(self.connection, ssl.SSLSocket):
            self.connection.do_handshake()

    def log_message(self, *a):
        pass

    def do_GET(self):
        self.route()

    do_POST = do_PUT = do_HEAD = do_DELETE = do_GET

    def read_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            out = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if not n:
                    while self.rfile.readline().strip():
                        pass
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def send(self, status, body, ctype, extra=None):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_json(self, obj, status=200, extra=None):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8', extra)

    def route(self):
        host = self.headers.get('Host', '').split(':')[0].lower()
        u = urlsplit(self.path.encode('latin-1', 'replace').decode('utf-8', 'replace'))
        path = unquote(u.path)
        body = self.read_body()
        try:
            if host in MEDIA_HOSTS:
                status = self.media(MEDIA_HOSTS[host], path.lstrip('/'), u.query)
            elif host.endswith('.' + OSS_HOST):
                status = self.oss(host[:-len(OSS_HOST) - 1], path.lstrip('/'), u.query, body)
            elif host == OSS_HOST:
                bucket, _, key = path.lstrip('/').partition('/')
                status = self.oss(bucket, key, u.query, body)
            elif path.startswith('/api/'):
                status = self.api(path[5:], u.query, body)
            elif path in PAGES or path in FORMS or path == '/tribe/join.html':
                status = self.page(path, u.query, body)
            else:
                self.send_json({'code': 404, 'msg': 'not found'}, 404)
                status = 404
        except Exception as e:
            log('ERROR', self.command, host + self.path, repr(e))
            self.send_json({'code': 500, 'msg': '服务器错误', 'error': '服务器错误'})
            status = 500
        log(self.command, host + self.path, status)

    def api(self, path, query, body):
        r = Req()
        r.path, r.files, r.env = path, {}, {}
        q = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        ctype = self.headers.get('Content-Type', '')
        if path.endswith('.php') and path != 'huanhuandaba.php':
            try:
                r.env = json.loads(body.decode('utf-8') or '{}')
            except ValueError:
                r.env = {}
            if not isinstance(r.env, dict):
                r.env = {}
        elif ctype.startswith('multipart/form-data'):
            msg = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
            for part in msg.get_payload() if msg.is_multipart() else []:
                name = part.get_param('name', header='content-disposition')
                data = part.get_payload(decode=True) or b''
                if part.get_filename() is not None:
                    r.files[name] = (part.get_filename(), part.get_content_type(), data)
                else:
                    q[name] = data.decode('utf-8', 'replace')
        elif body and (ctype.startswith('application/json') or body.lstrip()[:1] == b'{'):
            try:
                q.update({k: v if isinstance(v, str) else json.dumps(v) if isinstance(v, (dict, list)) else str(v)
                          for k, v in json.loads(body.decode('utf-8')).items()})
            except (ValueError, AttributeError):
                pass
        elif body:
            q.update({k: v[0] for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()})
        r.q = q
        with LOCK:
            token = r.env.get('token') if r.env else self.headers.get('token', '')
            r.me = DB.tokens.get(token or '')
            fn = API.get(path)
            res = fn(r) if fn else {'code': 404, 'msg': '接口不存在', 'error': '接口不存在'}
        self.send_json(res)
        return '200 code=%s' % res.get('code', res.get('status', res.get('StatusCode', res.get('uploaded'))))

    def page(self, path, query, body):
        if path == '/tribe/join.html':
            sn = dict(parse_qsl(query)).get('sn')
            with LOCK:
                t = next((t for t in DB.tribes.values() if t['sn'] == sn), None)
            if not t:
                self.send_json({'code': 404, 'msg': 'not found'}, 404)
                return 404
            title, text = t['post_title'] or '报名：' + t['title'], '报名加入部落「%s」：%s' % (t['title'], t['desc'])
        else:
            title, text = PAGES.get(path) or FORMS[path]
        if path in FORMS:
            log(path[8:].upper(), json.dumps(dict(parse_qsl(body.decode('utf-8', 'replace'))), ensure_ascii=False))
        body = '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">' \
               '<title>%s</title></head><body><h3>%s</h3><p>%s</p></body></html>' % ((html.escape(title),) * 2 + (html.escape(text),))
        self.send(200, body.encode('utf-8'), 'text/html; charset=utf-8')
        return 200

    def media(self, bucket, key, query):
        if self.command not in ('GET', 'HEAD'):
            return self.oss_error(405, 'MethodNotAllowed', 'The specified method is not allowed.')
        obj = load_object(bucket, key)
        if not obj:
            return self.oss_error(404, 'NoSuchKey', 'The specified key does not exist.')
        data, ctype, mtime = obj
        proc = parse_qs(query).get('x-oss-process', [''])[0]
        if proc:
            if 'video/snapshot' in proc or not image_size(data)[0]:
                data, ctype, mtime = load_object_placeholder()
            if 'image/info' in proc:
                (w, h), f = image_size(data)
                self.send_json({'FileSize': {'value': str(len(data))}, 'Format': {'value': f},
                                'ImageHeight': {'value': str(h)}, 'ImageWidth': {'value': str(w)}})
                return 200
        self.send(200, data, ctype, {'ETag': '"%s"' % hashlib.md5(data).hexdigest().upper(),
                                     'Last-Modified': self.date_time_string(int(mtime)), 'Accept-Ranges': 'bytes'})
        return 200

    def oss(self, bucket, key, query, body):
        rid = secrets.token_hex(12).upper()
        if not key:
            return self.oss_error(400, 'InvalidObjectName', 'The specified object is not valid.', rid)
        if self.command == 'PUT':
            if not obj_path(OSS_DIR, bucket, key):
                return self.oss_error(400, 'InvalidObjectName', 'The specified object is not valid.', rid)
            with LOCK:
                store_object(bucket, key, body, self.headers.get('Content-Type'))
            md5 = hashlib.md5(body)
            self.send(200, b'', 'application/xml', {
                'ETag': '"%s"' % md5.hexdigest().upper(), 'x-oss-request-id': rid,
                'x-oss-hash-crc64ecma': str(crc64(body)), 'Content-MD5': base64.b64encode(md5.digest()).decode()})
            return 200
        if self.command in ('GET', 'HEAD'):
            obj = load_object(bucket, key)
            if not obj:
                return self.oss_error(404, 'NoSuchKey', 'The specified key does not exist.', rid)
            data, ctype, mtime = obj
            self.send(200, data, ctype, {'ETag': '"%s"' % hashlib.md5(data).hexdigest().upper(), 'x-oss-request-id': rid,
                                         'Last-Modified': self.date_time_string(int(mtime)), 'x-oss-object-type': 'Normal',
                                         'x-oss-hash-crc64ecma': str(crc64(data)), 'x-oss-storage-class': 'Standard'})
            return 200
        if self.command == 'DELETE':
            p = obj_path(OSS_DIR, bucket, key)
            with LOCK:
                if p and os.path.isfile(p):
                    os.remove(p)
            self.send(204, b'', 'application/xml', {'x-oss-request-id': rid})
            return 204
        return self.oss_error(405, 'MethodNotAllowed', 'The specified method is not allowed.', rid)

    def oss_error(self, status, code, message, rid=None):
        rid = rid or secrets.token_hex(12).upper()
        xml = ('<?xml version="1.0" encoding="UTF-8"?>\n<Error>\n  <Code>%s</Code>\n  <Message>%s</Message>\n'
               '  <RequestId>%s</RequestId>\n  <HostId>%s</HostId>\n</Error>\n'
               % (code, message, rid, self.headers.get('Host', ''))).encode()
        self.send(status, xml, 'application/xml', {'x-oss-request-id': rid})
        return status


def load_object_placeholder():
    p = os.path.join(MEDIA, 'placeholder.png')
    with open(p, 'rb') as fh:
        return fh.read(), 'image/png', os.path.getmtime(p)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        log('CONNECTION ERROR', client_address, repr(sys.exc_info()[1]))


def main():
    load_seed()
    http = Server(('127.0.0.1', 80), Handler)
    https = Server(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(RUN, 'cert.pem'), os.path.join(RUN, 'key.pem'))
    ctx.set_alpn_protocols(['http/1.1'])
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    log('backend listening on 127.0.0.1:80 and 127.0.0.1:443, pid', os.getpid())
    http.serve_forever()


if __name__ == '__main__':
    main()
