"""Stand-in for the news backend's location search (the real backend can't be had here).

GET /locations/search?q=<text>[&limit=<n>] answers the places of data/places.json whose name starts
with the text (case-insensitive), nearest match first by name length then alphabetical, as a JSON list
of {name, region, latitude, longitude, locationKey}. A blank query answers an empty list.
"""
import json
import os

PLACES_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "places.json")
DEFAULT_LIMIT = 10


def load_places():
    with open(PLACES_FILE, encoding="utf-8") as f:
        return json.load(f)


def search(path_parts, query):
    if path_parts != ["search"]:
        return 404, "text/plain", b"not found"
    text = query.get("q", "").strip().lower()
    limit = int(query.get("limit", DEFAULT_LIMIT))
    matches = [] if not text else [p for p in load_places() if p["name"].lower().startswith(text)]
    matches.sort(key=lambda p: (len(p["name"]), p["name"], p["region"]))
    body = [
        {"name": p["name"], "region": p["region"], "latitude": p["lat"], "longitude": p["lon"], "locationKey": p["key"]}
        for p in matches[:limit]
    ]
    return 200, "application/json", json.dumps(body).encode()


ROUTES = {"locations": search}
