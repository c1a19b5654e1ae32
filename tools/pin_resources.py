#!/usr/bin/env python3
"""Pins every resource under src/main/res to the id that R.java gives it.

R.java of the first commit is the app's R, so aapt must give each resource that same id:
writes res/values/ids.xml (every R.id, so aapt knows them) and res/values/public.xml
(one <public> entry for each resource of R.java that res/ defines). Run by the build.
"""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
r_java = os.path.join(top, 'src/main/java/com/android/ydl/duefun/R.java')
res = os.path.join(top, 'src/main/res')

ids = {}  # (type, name) -> id
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

os.makedirs(os.path.join(res, 'values'), exist_ok=True)
defined = set()
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, f)
        if kind != 'values':
            defined.add((kind, f.split('.')[0]))
            continue
        if f in ('public.xml', 'ids.xml'):
            continue
        text = open(path, encoding='utf-8').read()
        for tag, attrs in re.findall(r'<(\w+(?:-\w+)*)\s([^>]*?)/?>', text):
            name = re.search(r'\bname="([^"]+)"', attrs)
            if not name or tag == 'declare-styleable':
                continue
            t = re.search(r'\btype="(\w+)"', attrs)
            rtype = {'string-array': 'array', 'integer-array': 'array', 'item': t.group(1) if t else None}.get(tag, tag)
            defined.add((rtype, name.group(1).replace('.', '_')))

names = {}
for d in defined:
    names.setdefault((d[0], d[1]), d[1])
for folder in os.listdir(res):
    if folder.startswith('values'):
        for f in os.listdir(os.path.join(res, folder)):
            for n in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(res, folder, f), encoding='utf-8').read()):
                names[('style', n.replace('.', '_'))] = n

with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py: every view id of R.java. -->\n<resources>\n')
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if kind == 'id':
            out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py: the ids of R.java. -->\n<resources>\n')
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if kind == 'id' or (kind, name) in defined:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, names.get((kind, name), name), value))
    out.write('</resources>\n')
