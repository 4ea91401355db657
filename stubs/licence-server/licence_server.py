#!/usr/bin/env python3
"""Stand-in for the vendor's registration status server, which can't be had here.

It listens on 127.0.0.1 and refuses every request (HTTP 403), so an activation in the start-up
wizard always ends on its error page. Point the setting statusUrl at the printed URL.

    python3 licence_server.py [port]        (default 8099; 0 picks a free port)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Refusal(BaseHTTPRequestHandler):
    def refuse(self):
        body = b"registration refused\n"
        self.send_response(403)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    do_GET = do_POST = do_HEAD = do_PUT = refuse


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8099), Refusal)
    print("statusUrl: http://127.0.0.1:%d/status" % server.server_port, flush=True)
    server.serve_forever()
