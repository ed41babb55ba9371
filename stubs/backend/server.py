#!/usr/bin/env python3
"""A stand-in for the app's HTTP backend (rooms, tokens, lock, kick, chat clear, image upload).

It keeps hosts' bearer tokens, rooms, issued room tokens and uploaded files for real, in memory
and in an uploads folder, and answers the calls of telrenix.ApiService with the same JSON
envelope: {"code": 0, "message": ..., "data": ...}; code 0 is success. A bad bearer token is an
HTTP 401. Uploads are served back under /uploads/.

What the real backend has the RTC service do, it passes to the RTC stand-ins (stubs/rtc) that
registered their listener with POST /rtc/listeners {"address": "127.0.0.1:<port>"}: a kicked
user ("kick ROOM UID") and a closed or deleted room ("dismiss ROOM"), one line a connection.

    python3 stubs/backend/server.py PORT [--uploads DIR] [--accounts a,b,c] [--exit-on-stdin-eof]

PORT 0 takes a free port. The first line printed is "listening on http://127.0.0.1:<port>/".
"""
import argparse
import email.parser
import email.policy
import json
import mimetypes
import os
import random
import re
import secrets
import socket
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SDK_APP_ID = "standin-app"


class Room:
    def __init__(self, room_id, account, topic):
        self.room_id = room_id
        self.account = account
        self.topic = topic
        self.created_at = int(time.time() * 1000)
        self.closed = False
        self.locked = False
        self.host_uid = None
        self.uids = {}  # nickname -> uid
        self.kicked = set()  # uids
        self.chat_cleared_at = None

    def as_data(self):
        return {"room_id": self.room_id, "topic": self.topic, "created_at": self.created_at}


class Backend:
    """The backend's state; every method runs under the lock and returns (http status, body)."""

    def __init__(self, accounts, uploads):
        self.lock = threading.Lock()
        self.accounts = set(accounts)
        self.uploads = uploads
        self.bearers = {}  # token -> account
        self.rooms = {}  # room id -> Room
        self.host_room = {}  # account -> open room id
        self.rtc_listeners = set()  # "host:port" of the RTC stand-ins

    def notify_rtc(self, line):
        """Sends one event to every RTC stand-in; one that can't be reached is forgotten."""
        for address in list(self.rtc_listeners):
            host, _, port = address.rpartition(":")
            try:
                with socket.create_connection((host, int(port)), timeout=2) as conn:
                    conn.sendall((line + "\n").encode("utf-8"))
                    conn.makefile().readline()
            except (OSError, ValueError):
                self.rtc_listeners.discard(address)

    # -- helpers
    @staticmethod
    def ok(data=None, message="ok"):
        return 200, {"code": 0, "message": message, "data": data}

    @staticmethod
    def fail(code, message, data=None):
        return 200, {"code": code, "message": message, "data": data}

    def account_of(self, authorization):
        token = (authorization or "").strip()
        if token.startswith("Bearer "):
            token = token[len("Bearer "):].strip()
        return self.bearers.get(token)

    def unauthorized(self):
        return 401, {"code": 401, "message": "登录已过期，请重新登录", "data": None}

    def owned_room(self, account, room_id):
        room = self.rooms.get(room_id)
        return room if room is not None and room.account == account else None

    def uid_for(self, room, nickname):
        uid = room.uids.get(nickname)
        if uid is None:
            taken = set(room.uids.values())
            while uid is None or uid in taken:
                uid = "u%06d" % random.randint(0, 999999)
            room.uids[nickname] = uid
        return uid

    def token_data(self, room, uid):
        return {"token": "rtc-" + secrets.token_hex(16), "sdk_app_id": SDK_APP_ID, "uid": uid,
                "locked": room.locked}

    # -- calls
    def host_login(self, body):
        account = str(body.get("account") or "").strip()
        if not account:
            return self.fail(1001, "账号不能为空")
        if account not in self.accounts:
            return self.fail(1002, "主持人账号不存在")
        token = secrets.token_hex(16)
        self.bearers[token] = account
        return self.ok({"token": token})

    def create_room(self, auth, body):
        account = self.account_of(auth)
        if account is None:
            return self.unauthorized()
        existing = self.host_room.get(account)
        if existing is not None:
            return self.fail(1005, "该账号已有房间", self.rooms[existing].as_data())
        room_id = None
        while room_id is None or room_id in self.rooms:
            room_id = "%06d" % random.randint(100000, 999999)
        room = Room(room_id, account, str(body.get("topic") or ""))
        self.rooms[room_id] = room
        self.host_room[account] = room_id
        return self.ok(room.as_data())

    def close_room(self, auth, room_id, delete):
        account = self.account_of(auth)
        if account is None:
            return self.unauthorized()
        room = self.owned_room(account, str(room_id or ""))
        if room is None:
            return self.fail(1004, "房间不存在")
        room.closed = True
        if self.host_room.get(account) == room.room_id:
            del self.host_room[account]
        if delete:
            del self.rooms[room.room_id]
        self.notify_rtc("dismiss " + room.room_id)
        return self.ok({"room_id": room.room_id})

    def lock_room(self, auth, body):
        account = self.account_of(auth)
        if account is None:
            return self.unauthorized()
        room = self.owned_room(account, str(body.get("room_id") or ""))
        if room is None or room.closed:
            return self.fail(1004, "房间不存在")
        room.locked = bool(body.get("locked"))
        return self.ok({"room_id": room.room_id, "locked": room.locked})

    def fetch_token(self, auth, body):
        room_id = str(body.get("room_id") or "")
        nickname = str(body.get("nickname") or "").strip()
        host = auth is not None
        if host and self.account_of(auth) is None:
            return self.unauthorized()
        if not nickname:
            return self.fail(1001, "昵称不能为空")
        room = self.rooms.get(room_id)
        if room is None:
            return self.fail(1004, "房间不存在")
        if room.closed:
            return self.fail(1006, "房间已关闭")
        if host and room.account != self.account_of(auth):
            return self.fail(1009, "仅主持人可操作")
        if not host and room.locked:
            return self.fail(1007, "房间已锁定，暂时无法加入")
        uid = self.uid_for(room, nickname)
        if uid in room.kicked:
            return self.fail(1008, "你已被移出该房间")
        if host:
            room.host_uid = uid
        return self.ok(self.token_data(room, uid))

    def refresh_token(self, body):
        room = self.rooms.get(str(body.get("room_id") or ""))
        uid = str(body.get("uid") or "")
        if room is None or room.closed:
            return self.fail(1004, "房间不存在")
        if uid not in room.uids.values():
            return self.fail(1010, "用户不在房间")
        if uid in room.kicked:
            return self.fail(1008, "你已被移出该房间")
        return self.ok(self.token_data(room, uid))

    def host_action(self, room_id, body):
        room = self.rooms.get(room_id)
        if room is None or room.closed:
            return None, self.fail(1004, "房间不存在")
        if room.host_uid is None or body.get("host_uid") != room.host_uid:
            return None, self.fail(1009, "仅主持人可操作")
        return room, None

    def clear_chat(self, room_id, body):
        room, error = self.host_action(room_id, body)
        if error:
            return error
        room.chat_cleared_at = int(time.time() * 1000)
        return self.ok({"room_id": room.room_id, "cleared_at": room.chat_cleared_at})

    def kick_user(self, room_id, body):
        room, error = self.host_action(room_id, body)
        if error:
            return error
        target = str(body.get("target_uid") or "")
        if target not in room.uids.values():
            return self.fail(1010, "用户不在房间")
        if target == room.host_uid:
            return self.fail(1011, "不能移出主持人")
        room.kicked.add(target)
        self.notify_rtc("kick %s %s" % (room.room_id, target))
        return self.ok({"room_id": room.room_id, "uid": target})

    def add_rtc_listener(self, body):
        address = str(body.get("address") or "")
        self.rtc_listeners.add(address)
        return self.ok({"address": address})

    def upload(self, filename, payload):
        ext = os.path.splitext(filename or "")[1].lower()
        if not re.fullmatch(r"\.[a-z0-9]{1,5}", ext):
            ext = ".bin"
        name = secrets.token_hex(8) + ext
        with open(os.path.join(self.uploads, name), "wb") as f:
            f.write(payload)
        return self.ok({"url": "/uploads/" + name})


def file_part(content_type, payload):
    """The (filename, bytes) of the multipart form field "file", or None."""
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + payload)
    if not message.is_multipart():
        return None
    for part in message.iter_parts():
        if part.get_param("name", header="content-disposition") == "file":
            return part.get_filename(), part.get_payload(decode=True) or b""
    return None


def make_handler(backend):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"

        def log_message(self, fmt, *args):
            sys.stderr.write("backend: " + (fmt % args) + "\n")

        def send_json(self, status, body):
            data = json.dumps(body, ensure_ascii=False).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def read_body(self):
            length = int(self.headers.get("Content-Length") or 0)
            return self.rfile.read(length) if length else b""

        def json_body(self):
            try:
                body = json.loads(self.read_body() or b"{}")
            except ValueError:
                body = None
            return body if isinstance(body, dict) else {}

        def do_GET(self):
            path = self.path.split("?", 1)[0]
            name = path[len("/uploads/"):] if path.startswith("/uploads/") else ""
            full = os.path.join(backend.uploads, name)
            if not re.fullmatch(r"[0-9a-f]+\.[a-z0-9]+", name) or not os.path.isfile(full):
                return self.send_json(404, {"code": 404, "message": "文件不存在", "data": None})
            with open(full, "rb") as f:
                data = f.read()
            self.send_response(200)
            self.send_header("Content-Type", mimetypes.guess_type(name)[0] or "application/octet-stream")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_POST(self):
            path = self.path.split("?", 1)[0]
            auth = self.headers.get("Authorization")
            if path == "/api/upload":
                part = file_part(self.headers.get("Content-Type") or "", self.read_body())
                with backend.lock:
                    if part is None:
                        return self.send_json(*backend.fail(1012, "缺少上传文件"))
                    return self.send_json(*backend.upload(*part))
            body = self.json_body()
            with backend.lock:
                match = re.fullmatch(r"/api/rooms/(\d+)/(chat/clear|kick)", path)
                if path == "/api/host/login":
                    result = backend.host_login(body)
                elif path == "/api/rooms":
                    result = backend.create_room(auth, body)
                elif path == "/api/rooms/close":
                    result = backend.close_room(auth, body.get("room_id"), delete=False)
                elif path == "/api/rooms/lock":
                    result = backend.lock_room(auth, body)
                elif path == "/api/token":
                    result = backend.fetch_token(auth, body)
                elif path == "/api/token/refresh":
                    result = backend.refresh_token(body)
                elif path == "/rtc/listeners":
                    result = backend.add_rtc_listener(body)
                elif match and match.group(2) == "kick":
                    result = backend.kick_user(match.group(1), body)
                elif match:
                    result = backend.clear_chat(match.group(1), body)
                else:
                    result = (404, {"code": 404, "message": "接口不存在", "data": None})
            self.send_json(*result)

        def do_DELETE(self):
            match = re.fullmatch(r"/api/rooms/(\d+)", self.path.split("?", 1)[0])
            if not match:
                return self.send_json(404, {"code": 404, "message": "接口不存在", "data": None})
            with backend.lock:
                result = backend.close_room(self.headers.get("Authorization"), match.group(1), delete=True)
            self.send_json(*result)

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's HTTP backend.")
    parser.add_argument("port", type=int)
    parser.add_argument("--uploads", help="folder for uploaded files (default: a new temp folder)")
    parser.add_argument("--accounts", default="admin,host1,host2,host3,host4,host5",
                        help="host accounts that may log in, comma separated")
    parser.add_argument("--exit-on-stdin-eof", action="store_true",
                        help="stop when stdin closes (when started by a test process)")
    args = parser.parse_args()
    uploads = args.uploads or tempfile.mkdtemp(prefix="backend-uploads-")
    os.makedirs(uploads, exist_ok=True)
    accounts = [a.strip() for a in args.accounts.split(",") if a.strip()]
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(Backend(accounts, uploads)))
    server.daemon_threads = True
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    if args.exit_on_stdin_eof:
        def watch():
            sys.stdin.read()
            os._exit(0)
        threading.Thread(target=watch, daemon=True).start()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
