#!/usr/bin/env python3
"""Writes <res>/values/public.xml, pinning each resource that the res dirs define to its value
in R.java, and <res>/values/ids_pinned.xml declaring every id of R.java."""
import os, re, sys

r_java, res, *others = sys.argv[1:]
values = {}
cur = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        cur = m.group(1)
    m = re.search(r"int (\w+) = (\d+);", line)
    if m and cur != "styleable":
        values[(cur, m.group(1))] = int(m.group(2))

defined = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "integer": "integer", "array": "array", "string-array": "array",
              "integer-array": "array", "attr": "attr", "bool": "bool", "drawable": "drawable"}
for d in [res] + others:
    if not os.path.isdir(d):
        continue
    for sub in os.listdir(d):
        kind = sub.split("-")[0]
        path = os.path.join(d, sub)
        for f in os.listdir(path):
            full = os.path.join(path, f)
            if kind == "values":
                text = open(full, encoding="utf-8").read()
                for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                    if tag in VALUE_TAGS:
                        defined.add((VALUE_TAGS[tag], name))
                for typ, name in re.findall(r"<item\s[^>]*?type=\"(\w+)\"[^>]*?name=\"(\w+)\"", text):
                    defined.add((typ, name))
                for typ, name in re.findall(r"<item\s[^>]*?name=\"(\w+)\"[^>]*?type=\"(\w+)\"", text):
                    defined.add((name, typ))
            else:
                defined.add((kind, f.split(".")[0]))

ids = sorted(n for (t, n) in values if t == "id")
with open(os.path.join(res, "values", "ids_pinned.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for n in ids:
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write("</resources>\n")
    defined.update(("id", n) for n in ids)

with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for (t, n), v in sorted(values.items(), key=lambda kv: kv[1]):
        if (t, n) in defined:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v))
    out.write("</resources>\n")
