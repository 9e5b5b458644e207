#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the committed R.java.

Every resource defined under src/main/res is pinned to the id that R.java gives it, and every id
that a layout names with @+id/ is declared in ids.xml. Run it after adding or removing a resource.
"""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
RJAVA = os.path.join(ROOT, "src/main/java/com/tallenex/android/R.java")

src = open(RJAVA, encoding="utf-8").read()
rids = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n\s*\}', src, re.S):
    if m.group(1) in ("attr", "styleable"):
        continue
    for f in re.finditer(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', m.group(2)):
        rids[(m.group(1), f.group(1))] = f.group(2)

# made by the build from src/main/sql/telririo.sql (pom.xml)
defined = {("raw", "telririo")}
layout_ids = set()
VALUE_TAGS = {"string": "string", "color": "color", "style": "style", "string-array": "array",
              "array": "array", "integer-array": "array", "drawable": "drawable"}
for d in sorted(os.listdir(RES)):
    kind = d.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, name)
        if kind == "values":
            if name in ("public.xml", "ids.xml"):
                continue
            text = open(path, encoding="utf-8").read()
            for m in re.finditer(r'<(string-array|integer-array|array|string|color|style|drawable|item)\b([^>]*)>', text):
                attrs = m.group(2)
                n = re.search(r'\bname="([^"]+)"', attrs)
                if not n:
                    continue
                t = VALUE_TAGS.get(m.group(1))
                if m.group(1) == "item":
                    tm = re.search(r'\btype="(\w+)"', attrs)
                    if not tm:
                        continue
                    t = tm.group(1)
                defined.add((t, n.group(1)))
        else:
            defined.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                layout_ids.update(re.findall(r'@\+id/(\w+)', text))

missing = sorted(r for r in defined | {("id", i) for i in layout_ids} if (r[0], r[1].replace(".", "_")) not in rids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % r for r in missing))

with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(layout_ids):
        out.write('  <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')

pins = defined | {("id", i) for i in layout_ids}
with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(pins, key=lambda r: rids[(r[0], r[1].replace(".", "_"))]):
        out.write('  <public type="%s" name="%s" id="%s" />\n' % (t, n, rids[(t, n.replace(".", "_"))]))
    out.write('</resources>\n')
