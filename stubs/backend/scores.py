"""Stand-in for the news backend's scoreboards (the real service can't be had here).

GET /scoreboard/<league|today>[?date=yyyy-MM-dd] (the nav items' url) and
GET /scoreboard?title=<league name|Today>[&date=...] (ConfigUtils.buildScoreBoardUrl).
A league answers the week around the date (3 days before and after), "today" every league's games
of that date. Games in data/scores.json are dated by "day" (days from the server's today); their
status, result and score follow from that date and the clock unless the data fixes the status.
Team logos are solid PNGs of the team's colour, sent inline as data: URIs.
"""
import base64
import json
import os
import struct
import zlib
from datetime import date, datetime, timedelta

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "scores.json")
WINDOW = 3


def load():
    with open(DATA, encoding="utf-8") as f:
        return json.load(f)


def logo(color):
    """A 16x16 PNG of one colour ("RRGGBB") as a data: URI."""
    rgb = bytes.fromhex(color)
    raw = b"".join(b"\x00" + rgb * 16 for _ in range(16))

    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload))

    png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")
    return "data:image/png;base64," + base64.b64encode(png).decode()


def game_json(data, game, day, now):
    home, away = data["teams"][game["home"]], data["teams"][game["away"]]
    sport = data["leagues"][home["league"]]["sport"]
    start = datetime.combine(day, datetime.strptime(game["time"], "%H:%M").time()).astimezone()
    status = game.get("status") or ("Final" if day < now.date() else
                                     "In-Progress" if day == now.date() and start <= now.astimezone() else "pre-game")
    played = status.lower() in ("final", "in-progress", "suspended")
    result = {}
    if status == "Final":
        diff = game["homeScore"] - game["awayScore"]
        result = {"home": "Win" if diff > 0 else "Loss" if diff < 0 else "Tie",
                  "away": "Win" if diff < 0 else "Loss" if diff > 0 else "Tie"}
    out = {"sport": sport, "status": status, "startTime": start.isoformat(timespec="seconds"),
           "optionalNote": game.get("note")}
    for side, team in (("home", home), ("away", away)):
        wins, losses, ties, otl = team["record"]
        out.update({
            side + "Name": team["name"] + " " + team["nickName"], side + "NickName": team["nickName"],
            side + "Locale": team["locale"], side + "Logo": logo(team["color"]),
            side + "GlobalId": list(data["teams"]).index(game[side]) + 1,
            side + "Score": str(game[side + "Score"]) if played and side + "Score" in game else None,
            side + "Result": result.get(side, ""), side + "Wins": str(wins), side + "Losses": str(losses),
            side + "Ties": ties, side + "OvertimeLosses": otl,
        })
    return out


def schedule(data, league, days, now):
    today = now.date()
    return {d.isoformat(): [game_json(data, g, d, now) for g in data["games"]
                            if data["teams"][g["home"]]["league"] == league and today + timedelta(days=g["day"]) == d]
            for d in days}


def scoreboard(parts, query):
    data = load()
    key = (parts[0] if parts else query.get("title", "")).lower()
    key = next((k for k, v in data["leagues"].items() if v["name"].lower() == key), key)
    now = datetime.now()
    day = date.fromisoformat(query["date"]) if "date" in query else now.date()
    if key == "today":
        items = [{"type": "schedule", "schedule": schedule(data, league, [day], now)} for league in data["leagues"]]
        info = {"id": "today", "name": "Today"}
    elif key in data["leagues"]:
        days = [day + timedelta(days=n) for n in range(-WINDOW, WINDOW + 1)]
        items = [{"type": "schedule", "schedule": schedule(data, key, days, now)}]
        info = {"id": key, "name": data["leagues"][key]["name"]}
    else:
        return 404, "application/json", json.dumps({"error": "unknown league " + key}).encode()
    body = {"scoreInfo": info, "pagedContent": {"items": items}}
    return 200, "application/json", json.dumps(body).encode()


ROUTES = {"scoreboard": scoreboard}
