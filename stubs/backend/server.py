#!/usr/bin/env python3
"""Stand-in for the news backend, which can't be had here (scoreboards, weather, location search,
video SMIL/m3u8). Python standard library only. Every answer is computed from the data files in
data/ beside this file and the request.

Routes: each module beside this file that defines ROUTES (first path segment -> handler) adds its
routes. A handler takes (path_parts, query) and returns (status, content_type, body_bytes).

Run: python3 stubs/backend/server.py [port]   (default 8765, on 127.0.0.1)
"""
import importlib
import os
import pkgutil
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")


def load_routes():
    sys.path.insert(0, HERE)
    routes = {}
    for module in pkgutil.iter_modules([HERE]):
        if module.name != "server":
            routes.update(getattr(importlib.import_module(module.name), "ROUTES", {}))
    return routes


ROUTES = {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        handler = ROUTES.get(parts[0] if parts else "")
        if handler is None:
            status, content_type, body = 404, "text/plain", b"not found"
        else:
            try:
                status, content_type, body = handler(parts[1:], query)
            except (KeyError, ValueError) as e:
                status, content_type, body = 400, "text/plain", str(e).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("backend: " + fmt % args + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ROUTES.update(load_routes())
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"backend stand-in on http://127.0.0.1:{port}/ routes: {sorted(ROUTES)}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
