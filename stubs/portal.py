#!/usr/bin/env python3
"""Stand-in for the case portal (the real one can't be had here), for running the app locally.

Serves the two routes that ApiClient calls, under /api/, on localhost only:
  GET  /api/cases/{caseNumber}          -> {"ok": true, "case": {...}} or {"ok": false, "error": ...}
  POST /api/cases/{caseNumber}/reports  -> stores the report as a file in stubs/reports/ and answers
                                           {"ok": true, "reportId": ..., "appCount": ...}
Cases come from cases.json beside this file. Usage: python3 stubs/portal.py [port]  (default 8080)
"""
import json
import os
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

HERE = os.path.dirname(os.path.abspath(__file__))
REPORTS = os.path.join(HERE, "reports")

with open(os.path.join(HERE, "cases.json")) as f:
    CASES = {c["caseNumber"]: c for c in json.load(f)}


class Portal(BaseHTTPRequestHandler):
    def reply(self, body):
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self):
        parts = [unquote(p) for p in self.path.split("?")[0].strip("/").split("/")]
        if len(parts) >= 3 and parts[:2] == ["api", "cases"]:
            return parts[2], parts[3:]
        return None, None

    def do_GET(self):
        number, rest = self.route()
        if number is None or rest:
            return self.send_error(404)
        case = CASES.get(number)
        self.reply({"ok": True, "case": case} if case else {"ok": False, "error": f"No case {number}"})

    def do_POST(self):
        number, rest = self.route()
        if number is None or rest != ["reports"]:
            return self.send_error(404)
        report = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if number not in CASES:
            return self.reply({"ok": False, "error": f"No case {number}"})
        report_id = uuid.uuid4().hex[:12]
        os.makedirs(REPORTS, exist_ok=True)
        with open(os.path.join(REPORTS, f"{number}-{report_id}.json"), "w") as f:
            json.dump(report, f, indent=2)
        self.reply({"ok": True, "reportId": report_id, "appCount": len(report.get("installedApps", []))})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"Case portal stand-in on http://localhost:{port}/api/")
    ThreadingHTTPServer(("localhost", port), Portal).serve_forever()
