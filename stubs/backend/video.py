"""Stand-in for the backend's video routes (the video platform can't be had here).

GET /video/<id>/smil          SMIL document: the video's HLS source and one text stream per caption
GET /video/<id>/master.m3u8   HLS media playlist of the video's segments (ad macros in the query are ignored)
GET /video/<id>/<lang>.vtt    WebVTT captions of the video in that language
Videos are read from data/videos.json. The absolute URLs in the SMIL use the base named by the
environment variable NEWS_BACKEND_URL (default: this machine on the server's default port).
"""
import json
import math
import os
from xml.sax.saxutils import quoteattr

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "videos.json")
BASE = os.environ.get("NEWS_BACKEND_URL", "http://localhost:8765/")


def load_video(video_id):
    with open(DATA, encoding="utf-8") as f:
        return json.load(f).get(video_id)


def smil(video_id, video):
    base = BASE.rstrip("/") + "/video/" + video_id + "/"
    streams = "".join(
        "\n      <textstream src=%s type=\"text/vtt\" label=%s lang=%s/>"
        % (quoteattr(base + c["lang"] + ".vtt"), quoteattr(c["label"]), quoteattr(c["lang"]))
        for c in video.get("captions", [])
    )
    return (
        '<?xml version="1.0" encoding="UTF-8"?>\n<smil xmlns="http://www.w3.org/2005/SMIL21/Language">\n'
        "  <head><meta name=\"title\" content=%s/></head>\n  <body>\n    <seq>\n"
        "      <video src=%s dur=\"%ds\" type=\"application/x-mpegURL\"/>%s\n    </seq>\n  </body>\n</smil>\n"
        % (quoteattr(video["title"]), quoteattr(base + "master.m3u8"), video["duration"], streams)
    )


def playlist(video):
    step = video.get("segmentSeconds", 6)
    count = math.ceil(video["duration"] / step)
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % step,
             "#EXT-X-MEDIA-SEQUENCE:0", "#EXT-X-PLAYLIST-TYPE:VOD"]
    for i in range(count):
        lines += ["#EXTINF:%.3f," % min(step, video["duration"] - i * step), "segment%d.ts" % i]
    return "\n".join(lines + ["#EXT-X-ENDLIST", ""])


def captions(video, lang):
    if lang not in [c["lang"] for c in video.get("captions", [])]:
        return None
    minutes, seconds = divmod(video["duration"], 60)
    return "WEBVTT\n\n1\n00:00:00.000 --> 00:%02d:%02d.000\n%s\n" % (minutes, seconds, video["title"])


def handle(parts, query):
    if len(parts) != 2:
        return 404, "text/plain", b"not found"
    video_id, name = parts
    video = load_video(video_id)
    if video is None:
        return 404, "text/plain", b"no such video"
    if name == "smil":
        return 200, "application/smil+xml", smil(video_id, video).encode()
    if name == "master.m3u8":
        return 200, "application/vnd.apple.mpegurl", playlist(video).encode()
    if name.endswith(".vtt"):
        body = captions(video, name[:-4])
        if body is not None:
            return 200, "text/vtt", body.encode()
    return 404, "text/plain", b"not found"


ROUTES = {"video": handle}
