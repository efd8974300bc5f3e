#!/usr/bin/env python3
"""Builds the string tables /<code>.loc read by unnamed.LocalizedStrings.readTable.

Usage: python3 genloc.py [code ...]        (default: en it es fr)
Reads <code>.txt beside this script and writes src/main/resources/<code>.loc.

Text source (UTF-8), one entry per line, '#' starts a comment line, blank lines ignored:
  @language xx          language field (default: the code)
  @separator .          separator char (default '.')
  N = text              string N                      -> LocalizedStrings.getString(N)
  wN = before{}after    prefix/suffix pair N          -> wrapString(N, t) = before + t + after
  fN = a {0} b {1} c    format section N              -> formatString(N, tokens), {k} = tokens[k]
Without an fN line, format section N is built from wN as "before{0}after" (one argument), so a
caller using either wrapString or formatString with one argument gets the same text.
Escapes in texts: \\n newline, \\s space, \\\\ backslash. Trailing blanks are dropped (use \\s).

Binary layout (java.io.DataOutput, strings in modified UTF-8 as writeUTF):
  int n, n x UTF                                   strings 0..max index (missing ones empty)
  int m, m x (UTF prefix, UTF suffix)              wrap pairs 0..max index
  int k, k x (byte parts, parts x UTF, (parts-1) x byte argument index)
  UTF language, UTF "", char, char, char separator, char, char, char, char, UTF "", UTF ""
A format section always has at least one part (readTable cannot read zero parts).
"""
import os
import re
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "resources")
LINE = re.compile(r"^([wf]?)(\d+)\s*=\s?(.*)$")
PLACEHOLDER = re.compile(r"\{(\d+)\}")


def unescape(s):
    out, i = [], 0
    while i < len(s):
        c = s[i]
        if c == "\\" and i + 1 < len(s):
            n = s[i + 1]
            out.append({"n": "\n", "s": " ", "t": "\t", "\\": "\\"}.get(n, "\\" + n))
            i += 2
        else:
            out.append(c)
            i += 1
    return "".join(out)


def utf(s):
    """Java DataOutput.writeUTF: modified UTF-8 with a two-byte length."""
    raw = s.encode("utf-16-be", "surrogatepass")
    b = bytearray()
    for unit in struct.unpack(">%dH" % (len(raw) // 2), raw):
        if 1 <= unit <= 0x7F:
            b.append(unit)
        elif unit <= 0x7FF:  # includes U+0000 as C0 80
            b += bytes((0xC0 | (unit >> 6), 0x80 | (unit & 0x3F)))
        else:
            b += bytes((0xE0 | (unit >> 12), 0x80 | ((unit >> 6) & 0x3F), 0x80 | (unit & 0x3F)))
    if len(b) > 0xFFFF:
        raise ValueError("string too long for writeUTF")
    return struct.pack(">H", len(b)) + bytes(b)


def char(c):
    return struct.pack(">H", ord(c))


def parse(path, code):
    meta = {"language": code, "separator": "."}
    strings, wraps, formats = {}, {}, {}
    with open(path, encoding="utf-8") as f:
        for no, raw in enumerate(f, 1):
            line = raw.rstrip("\r\n")
            if not line.strip() or line.lstrip().startswith("#"):
                continue
            if line.startswith("@"):
                key, _, value = line[1:].partition(" ")
                meta[key.strip()] = unescape(value.strip())
                continue
            m = LINE.match(line)
            if not m:
                sys.exit("%s:%d: cannot read line: %r" % (path, no, line))
            kind, index, text = m.group(1), int(m.group(2)), unescape(m.group(3).rstrip())
            table = {"": strings, "w": wraps, "f": formats}[kind]
            if index in table:
                sys.exit("%s:%d: index %s%d given twice" % (path, no, kind, index))
            if kind == "w":
                if text.count("{}") != 1:
                    sys.exit("%s:%d: a wrap needs exactly one {}" % (path, no))
                text = tuple(text.split("{}"))
            elif kind == "f":
                text = split_format(text, path, no)
            table[index] = text
    if len(meta["separator"]) != 1:
        sys.exit("%s: @separator must be one character" % path)
    return meta, strings, wraps, formats


def split_format(text, path, no):
    parts, order, pos = [], [], 0
    for m in PLACEHOLDER.finditer(text):
        parts.append(text[pos:m.start()])
        order.append(int(m.group(1)))
        pos = m.end()
    parts.append(text[pos:])
    if len(parts) > 255 or any(o > 255 for o in order):
        sys.exit("%s:%d: format too long" % (path, no))
    return parts, order


def build(code):
    meta, strings, wraps, formats = parse(os.path.join(HERE, code + ".txt"), code)
    data = bytearray()
    n = max(strings) + 1 if strings else 0
    data += struct.pack(">i", n)
    for i in range(n):
        data += utf(strings.get(i, ""))
    m = max(wraps) + 1 if wraps else 0
    data += struct.pack(">i", m)
    for i in range(m):
        prefix, suffix = wraps.get(i, ("", ""))
        data += utf(prefix) + utf(suffix)
    k = max(list(formats) + list(wraps)) + 1 if (formats or wraps) else 0
    data += struct.pack(">i", k)
    for i in range(k):
        if i in formats:
            parts, order = formats[i]
        elif i in wraps:
            parts, order = list(wraps[i]), [0]
        else:
            parts, order = [""], []
        data += struct.pack(">B", len(parts))
        for p in parts:
            data += utf(p)
        data += bytes(order)
    # trailing fields; only language and separator are kept by the reader
    data += utf(meta["language"]) + utf("")
    data += char(" ") + char(" ") + char(meta["separator"])
    data += char(" ") + char(" ") + char(" ") + char(" ")
    data += utf("") + utf("")
    out = os.path.join(OUT, code + ".loc")
    with open(out, "wb") as f:
        f.write(data)
    print("%s: %d strings (%d non-empty), %d wraps, %d formats, %d bytes"
          % (out, n, sum(1 for v in strings.values() if v), m, k, len(data)))


if __name__ == "__main__":
    for c in (sys.argv[1:] or ["en", "it", "es", "fr"]):
        build(c)
