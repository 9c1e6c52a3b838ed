#!/usr/bin/env python3
"""Stand-in for the app's server, which can't be reached from here: serves sg_bus_arrival_system.php
and ltaDataScript.php on this machine and computes every answer from data.json beside it.

    python3 stubs/server/server.py [PORT]     (default 8080, on 127.0.0.1)
"""
import json
import math
import os
import sys
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
STOPS = {stop["code"]: stop for stop in DATA["stops"]}
SINGAPORE = timezone(timedelta(hours=8))
MINUTES_BETWEEN_STOPS = 2


def stop_row(stop):
    return {"busStopNum": stop["code"], "busStopName": stop["name"], "busStopDesc": stop["desc"],
            "busStopLatitude": stop["lat"], "busStopLongitude": stop["lon"]}


def search(text):
    text = text.lower()
    rows = []
    for service in DATA["services"]:
        if text in service["no"].lower():
            route, freq = service["routes"]["1"], service["freq"]
            rows.append({"isBus": "true", "busServiceNum": service["no"], "busOperator": service["operator"],
                         "busDirection": "1", "busCategory": service["category"],
                         "busOriginCode": route[0], "busDestinationCode": route[-1],
                         "busAMpeakFreq": str(freq["am_peak"]), "busAMoffpeakFreq": str(freq["am_offpeak"]),
                         "busPMpeakFreq": str(freq["pm_peak"]), "busPMoffpeakFreq": str(freq["pm_offpeak"]),
                         "busLoopDesc": service["loop"]})
    for stop in DATA["stops"]:
        if any(text in stop[key].lower() for key in ("code", "name", "desc")):
            rows.append(dict(stop_row(stop), isBus="false"))
    return {"status": "0", "result": rows}


def metres(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def nearest_stop(latitude, longitude):
    distance, stop = min((metres(latitude, longitude, s["lat"], s["lon"]), s) for s in DATA["stops"])
    if distance > 100:
        return {"status": "1", "message": "No bus stop within 100 m"}
    return {"status": "0", "result": stop_row(stop)}


def service(number):
    return next((s for s in DATA["services"] if s["no"] == number), None)


def coordinates(number):
    found = service(number)
    if found is None:
        return {"status": "1", "message": "No such bus service"}
    result = {}
    for direction in ("1", "2"):
        codes = found["routes"].get(direction)
        route = ["%s,%s" % (STOPS[c]["lat"], STOPS[c]["lon"]) for c in codes] if codes else None
        result[direction] = {"route": route}
    return {"status": "0", "result": result}


def headway(freq, now):
    minute = now.hour * 60 + now.minute
    if 6 * 60 + 30 <= minute <= 8 * 60 + 30:
        return freq["am_peak"]
    if minute < 17 * 60:
        return freq["am_offpeak"]
    if minute <= 19 * 60:
        return freq["pm_peak"]
    return freq["pm_offpeak"]


def arrivals(code, now):
    """Buses leave each route's first stop every headway minutes from midnight and take
    MINUTES_BETWEEN_STOPS to each next stop; nextBus is the minutes to the first that reaches code."""
    rows = []
    minute = now.hour * 60 + now.minute
    for s in DATA["services"]:
        every = headway(s["freq"], now)
        waits = [(i * MINUTES_BETWEEN_STOPS - minute) % every
                 for route in s["routes"].values() for i, c in enumerate(route) if c == code]
        if waits:
            rows.append({"busServiceNum": s["no"], "nextBus": str(min(waits))})
    return {"status": "0", "result": rows}


def answer(action, given):
    if action == "SEARCH_BUS_AND_BUS_STOP":
        return search(given["search_string"])
    if action == "GET_BUS_STOP":
        return nearest_stop(float(given["latitude"]), float(given["longitude"]))
    if action == "RETRIEVE_BUS_COORDINATES":
        return coordinates(given["service_no"])
    if action == "GET_BUS_ARRIVAL":
        return arrivals(given["bus_stop_no"], datetime.now(SINGAPORE))
    return {"status": "1", "message": "Unknown action"}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        if not self.path.endswith(("/sg_bus_arrival_system.php", "/ltaDataScript.php")):
            self.send_error(404)
            return
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        try:
            reply = answer(form["action"][0], json.loads(form["input"][0]))
        except (KeyError, ValueError) as e:
            reply = {"status": "1", "message": "Bad input: %s" % e}
        body = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("Serving on http://127.0.0.1:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
