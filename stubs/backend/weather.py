"""Stand-in for the news backend's weather service (it can't be had here). Every answer is computed
from data/weather.json for the known place nearest the requested position and from the current time:

  weather?lat=&lng=            the weather: current, 24 hourly, 10 daily forecasts, alert counts, alert pages
  weather/content?lat=&lng=    the forecast's content: the maps & radar gallery and the place's video
  weather/alerts/<key>?kind=   the alerts page of a place ("weather" or "school" closings), HTML
  weather/icons/<code>.png     a condition icon;  weather/maps/<name>.png?key=  a map image (plain PNGs)
"""
import datetime
import json
import math
import os
import struct
import zlib
from urllib.parse import quote

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "weather.json")
# Links in answers are absolute (web views and image loaders open them); the app's config names the same.
BASE_URL = os.environ.get("NEWS_BACKEND_URL", "http://localhost:8765/")

# (largest precipitation chance, icon code, phrase)
CONDITIONS = [(20, 32, "Sunny"), (40, 30, "Partly Cloudy"), (60, 26, "Cloudy"), (80, 11, "Showers"), (101, 12, "Rain")]


def load():
    with open(DATA) as f:
        return json.load(f)


def nearest(places, lat, lng):
    def distance(p):
        dlat, dlng = math.radians(p["lat"] - lat), math.radians(p["lng"] - lng)
        a = math.sin(dlat / 2) ** 2 + math.cos(math.radians(lat)) * math.cos(math.radians(p["lat"])) * math.sin(dlng / 2) ** 2
        return 2 * math.asin(math.sqrt(a))
    return min(places, key=distance)


def position(query):
    return float(query["lat"]), float(query["lng"])


def celsius(f):
    return str(round((f - 32) * 5 / 9))


def condition(chance):
    return next((code, phrase) for limit, code, phrase in CONDITIONS if chance < limit)


def swing(place, day):
    """A repeatable day-to-day change of a few degrees for the place."""
    return round(4 * math.sin(day * 1.3 + len(place["key"])))


def hour_forecast(place, when):
    day = when.toordinal()
    high, low = place["highF"] + swing(place, day), place["lowF"] + swing(place, day)
    # Coolest at 5 AM, warmest at 3 PM.
    temp = round(low + (high - low) * (1 - math.cos(math.pi * ((when.hour - 5) % 24) / 10)) / 2) \
        if 5 <= when.hour <= 15 else round(low + (high - low) * (1 + math.cos(math.pi * ((when.hour - 15) % 24) / 14)) / 2)
    chance = max(0, min(100, place["precipChance"] + 10 * swing(place, day + when.hour)))
    wind = max(0, place["windMph"] + swing(place, when.hour))
    feels = temp - round(wind / 4) if temp < 50 else temp + round((place["humidity"] - 40) / 10)
    code, phrase = condition(chance)
    return {
        "time": when.strftime("%Y-%m-%dT%H:00"), "iconCode": code, "phrase": phrase,
        "temperature": str(temp), "temperatureCelsius": celsius(temp),
        "feelsLike": str(feels), "feelsLikeCelsius": celsius(feels),
        "humidity": str(place["humidity"]), "precipChance": str(chance), "windSpeed": str(wind),
    }


def day_forecast(place, date):
    day = date.toordinal()
    high, low = place["highF"] + swing(place, day), place["lowF"] + swing(place, day)
    chance = max(0, min(100, place["precipChance"] + 10 * swing(place, day + 12)))
    code, phrase = condition(chance)
    return {
        "date": date.isoformat(), "iconCode": code, "phrase": phrase,
        "high": str(high), "highCelsius": celsius(high), "low": str(low), "lowCelsius": celsius(low),
        "precipChance": str(chance),
    }


def alerts_link(place, kind):
    return f"{BASE_URL}weather/alerts/{quote(place['key'])}?kind={kind}"


def weather(place, now):
    local = now + datetime.timedelta(hours=place["utcOffset"])
    return {
        "current": hour_forecast(place, local),
        "hourlyForecast": [hour_forecast(place, local + datetime.timedelta(hours=h)) for h in range(1, 25)],
        "dailyForecast": [day_forecast(place, local.date() + datetime.timedelta(days=d)) for d in range(10)],
        "alerts": {"alertCounts": {"count": len(place["weatherAlerts"])},
                   "schoolClosing": {"count": len(place["schoolClosings"])}},
        "webLinks": {"weatherAlertsUrl": alerts_link(place, "weather"), "schoolClosingUrl": alerts_link(place, "school")},
    }


def content(data, place):
    items = [{
        "type": "gallery", "title": "Maps & Radar",
        "items": [{"title": m["title"], "imageUrl": f"{BASE_URL}weather/maps/{m['name']}.png?key={quote(place['key'])}"}
                  for m in data["maps"]],
    }]
    video = place.get("video")
    if video:
        items.append({"type": "video", "id": video["id"], "title": video["title"], "duration": video["duration"],
                      "smilUrl": f"{BASE_URL}video/{quote(video['id'])}/smil",
                      "thumbnailUrl": f"{BASE_URL}weather/maps/radar.png?key={quote(place['key'])}"})
    return {"content": {"items": items, "nextKey": None}}


def png(seed):
    """A 32x32 PNG of one colour derived from seed."""
    h = zlib.crc32(seed.encode())
    rgb = bytes([64 + (h & 0x7F), 64 + ((h >> 8) & 0x7F), 64 + ((h >> 16) & 0x7F)])
    raw = b"".join(b"\x00" + rgb * 32 for _ in range(32))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 32, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def alerts_page(place, kind):
    entries = place["weatherAlerts"] if kind == "weather" else place["schoolClosings"]
    title = ("Weather alerts" if kind == "weather" else "School closings") + " for " + place["name"]
    rows = "".join(f"<li>{e}</li>" for e in entries) or "<li>None right now</li>"
    return f"<html><body><h1>{title}</h1><ul>{rows}</ul></body></html>".encode()


def handle(parts, query, now=None):
    data = load()
    if not parts:
        return 200, "application/json", json.dumps(weather(nearest(data["places"], *position(query)), now or datetime.datetime.now(datetime.timezone.utc).replace(tzinfo=None))).encode()
    if parts == ["content"]:
        return 200, "application/json", json.dumps(content(data, nearest(data["places"], *position(query)))).encode()
    if len(parts) == 2 and parts[0] == "alerts":
        place = next((p for p in data["places"] if p["key"] == parts[1]), None)
        if place is None:
            return 404, "text/plain", b"unknown place"
        return 200, "text/html", alerts_page(place, query.get("kind", "weather"))
    if len(parts) == 2 and parts[0] in ("icons", "maps") and parts[1].endswith(".png"):
        return 200, "image/png", png(parts[0] + parts[1] + query.get("key", ""))
    return 404, "text/plain", b"not found"


ROUTES = {"weather": handle}
