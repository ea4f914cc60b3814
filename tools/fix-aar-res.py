#!/usr/bin/env python3
"""Rewrite unpacked AAR res/ trees so Debian's aapt v1 (Android 10) accepts them.
usage: fix-aar-res.py <aar-dir>...   (each holds res/; edits in place, once: writes .resfixed)"""
import os, re, shutil, sys

MACRO_RE = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*\n?')
MAX_API = 29  # framework-res.apk from Debian's android-framework-res is Android 10
NEWER_ATTRS = ['lStar']  # android: attrs missing from the API 29 framework-res.apk

def files(d):
    for root, _, names in os.walk(os.path.join(d, 'res')):
        for n in names:
            if n.endswith('.xml'):
                yield os.path.join(root, n)

def main(dirs):
    todo = [d for d in dirs if os.path.isdir(os.path.join(d, 'res')) and not os.path.exists(os.path.join(d, '.resfixed'))]
    for d in todo:
        # resources for API 30+ (-v30, -v31, ...) reference framework resources that API 29 lacks: drop them
        for sub in os.listdir(os.path.join(d, 'res')):
            m = re.search(r'-v(\d+)(-|$)', sub)
            if m and int(m.group(1)) > MAX_API:
                shutil.rmtree(os.path.join(d, 'res', sub))
        macros = {}
        paths = list(files(d))
        texts = {p: open(p, encoding='utf-8').read() for p in paths}
        for p, s in texts.items():
            for name, value in MACRO_RE.findall(s):
                macros[name] = value.strip()
        for p, s in texts.items():
            o = s
            s = MACRO_RE.sub('', s)
            # aapt2 <id name="x"/> -> aapt1 <item type="id" name="x"/>
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
            # aapt1: fractions only as <item type="dimen">
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
            # android: attrs may not be given a format again (aapt1: "already defined")
            s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
            s = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
            for a in NEWER_ATTRS:
                s = re.sub(r'\s*<attr name="android:%s"[^>]*/>' % a, '', s)
                s = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % a, '', s)
            # aapt1 wants an id declared before use: forward references in layouts -> @+id
            if os.sep + 'layout' in p:
                s = s.replace('"@id/', '"@+id/')
            # macros are expanded by aapt2 at link time: inline them (they may chain)
            for _ in range(5):
                n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
                if n == s:
                    break
                s = n
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)
        open(os.path.join(d, '.resfixed'), 'w').close()

if __name__ == '__main__':
    main(sys.argv[1:])
