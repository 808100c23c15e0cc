#!/usr/bin/env python3
"""Writes the placeholder data the game reads (src/main/resources). Standard library only.

Everything here is a neutral placeholder: flat-colour images, a small home-made 5x7 font,
identical plain levels, one-note MIDI files and plain descriptive texts.
"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
PKG = os.path.join(ROOT, "com", "ixvovio", "game")
MARK = ""  # formatArgs replaces "" + i: argument i is written MARK + str(i)

COUNTS = [0, 125, 10, 0, 0, 67, 11, 3, 0, 0, 0, 0, 0]  # placeholder resourceCountTable
FLAGS = ([0, 2] + [68] * 11 + [100] * 50 + [68] * 28 + [100] + [68] * 14 + [100] + [68] * 6
         + [100] * 11 + [68] + [0] + [68] * 9 + [0] + [100] * 66 + [0] + [68] * 10 + [0] + [68] * 2)
assert len(FLAGS) == sum(COUNTS) == 216

def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)

# ---------------------------------------------------------------- PNG (8-bit indexed, 4 colours)
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

def png(w, h, rows, palette, transparent0=True):
    """rows: h lists of w palette indexes; palette: 4 (r,g,b). PLTE follows IHDR, so its data
    starts at byte 41 and its CRC at 53: a 16-byte palette resource replaces both."""
    raw = b"".join(b"\0" + bytes(r) for r in rows)
    out = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
    out += chunk(b"PLTE", b"".join(bytes(c) for c in palette))
    if transparent0:
        out += chunk(b"tRNS", b"\0")
    return out + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")

def palette_resource(colours):  # PLTE data + its CRC, copied over the PNG at byte 41
    data = b"".join(bytes(c) for c in colours)
    return data + struct.pack(">I", zlib.crc32(b"PLTE" + data))

def flat(w, h, colour):
    return png(w, h, [[1] * w for _ in range(h)], [(0, 0, 0), colour, (0, 0, 0), (0, 0, 0)])

# ---------------------------------------------------------------- font: own 5x7 patterns, rows as 5-bit hex
GLYPHS = {
 '!': "04040404040004", '"': "0A0A0000000000", '#': "0A0A1F0A1F0A0A", '$': "040F140E051E04",
 '%': "18190204081303", '&': "0814140815120D", "'": "04040000000000", '(': "02040808080402",
 ')': "08040202020408", '*': "0004150E150400", '+': "0004041F040400", ',': "00000000060408",
 '-': "0000001F000000", '.': "00000000000606", '/': "01010204081010", '0': "0E11131519110E",
 '1': "040C040404040E", '2': "0E11010204081F", '3': "1F02040201110E", '4': "02060A121F0202",
 '5': "1F101E0101110E", '6': "0608101E11110E", '7': "1F010204080808", '8': "0E11110E11110E",
 '9': "0E11110F01020C", ':': "00060600060600", ';': "00060600060408", '<': "02040810080402",
 '=': "00001F001F0000", '>': "08040201020408", '?': "0E110102040004", '@': "0E11171517100E",
 'A': "0E11111F111111", 'B': "1E11111E11111E", 'C': "0E11101010110E", 'D': "1E11111111111E",
 'E': "1F10101E10101F", 'F': "1F10101E101010", 'G': "0E11101711110F", 'H': "1111111F111111",
 'I': "0E04040404040E", 'J': "0702020202120C", 'K': "11121418141211", 'L': "1010101010101F",
 'M': "111B1515111111", 'N': "11111915131111", 'O': "0E11111111110E", 'P': "1E11111E101010",
 'Q': "0E11111115120D", 'R': "1E11111E141211", 'S': "0F10100E01011E", 'T': "1F040404040404",
 'U': "1111111111110E", 'V': "11111111110A04", 'W': "1111111515150A", 'X': "11110A040A1111",
 'Y': "1111110A040404", 'Z': "1F01020408101F", '[': "0E08080808080E", '\\': "10100804020101",
 ']': "0E02020202020E", '^': "040A1100000000", '_': "0000000000001F", '|': "04040404040404",
}
ALIAS = {'`': "'", '{': '(', '}': ')', '~': '-'}
ALIAS.update({chr(c): chr(c - 32) for c in range(ord('a'), ord('z') + 1)})  # lower case drawn as upper case

def font(scale, palette):
    """Returns (sheet PNG, BitmapFont data). Cells are 6x8 (x scale), 16 per row."""
    order = sorted(GLYPHS)
    cw, ch = 6 * scale, 8 * scale
    w, h = 16 * cw, ((len(order) + 15) // 16) * ch
    pix = [[0] * w for _ in range(h)]
    pos = {}
    for n, c in enumerate(order):
        x0, y0 = (n % 16) * cw, (n // 16) * ch
        pos[c] = (x0, y0)
        for r in range(7):
            bits = int(GLYPHS[c][2 * r:2 * r + 2], 16)
            for b in range(5):
                if bits & (16 >> b):
                    for dy in range(scale):
                        for dx in range(scale):
                            pix[y0 + r * scale + dy][x0 + b * scale + dx] = 1
    chars = sorted(set(order) | set(ALIAS))
    data = bytes(5) + struct.pack(">BbbHH", 8 * scale, scale, 0, len(chars), 1)
    for c in chars:
        x, y = pos[ALIAS.get(c, c)]
        data += struct.pack(">HhhbbbbbB", ord(c), x, y, 5 * scale, 7 * scale, 0, 0, 6 * scale, 0)
    data += struct.pack(">Hbb", 32, 1, 4 * scale)  # space: advance only
    return png(w, h, pix, palette), data

# ---------------------------------------------------------------- images (type 1): size and flat colour
def image(i):
    if i in (1, 2, 3):  # backgrounds (1, 2, 3 by scenery style; 2 is also the loading picture)
        return flat(176, 174 if i != 2 else 32, (150, 190, 230))  # 174: the race view on a 176x220 screen
    if i in (10, 108, 109):  # menu background, title picture and logo screen
        return flat(176, 220, (40, 60, 90))
    if i == 11:  # band under the menu title
        return flat(176, 24, (50, 70, 110))
    if i == 4:  # top HUD bar: two text lines
        return flat(176, 30, (60, 60, 60))
    if i == 9:  # bottom HUD bar
        return flat(176, 16, (60, 60, 60))
    if i in (6, 35, 36, 38, 48):  # strips of 3 frames
        return flat(16, 48, (200, 120, 40))
    colours = [(200, 60, 60), (60, 160, 60), (60, 90, 200), (200, 200, 60), (160, 80, 200), (220, 140, 60)]
    return flat(16, 16, colours[i % len(colours)])

WHITE, YELLOW, CYAN, GREY = (255, 255, 255), (255, 230, 60), (80, 230, 255), (150, 150, 150)
PALETTES = {1: (230, 80, 80), 2: (80, 200, 80), 3: YELLOW, 4: CYAN, 5: GREY, 6: (255, 150, 40),
            7: (230, 80, 80), 8: (80, 120, 230), 9: (80, 200, 80), 10: (230, 230, 80)}

# ---------------------------------------------------------------- levels (type 5)
def track():
    d = struct.pack(">4i", 2400, 480, 2, 3)  # width, height, laps, scenery style
    for _ in range(3):  # CPU AI blocks, 80 bytes
        d += struct.pack(">17i", 50, 50, 3, 6, 1, 2000, 4000, 1000, 2000, 1, 1, 1, 0, 3, 5000, 3000, 200) + bytes(12)
    for _ in range(4):  # kart blocks, 40 bytes: skill, accel, unused, handling
        d += struct.pack(">4i", 50, 300, 0, 50) + bytes(24)
    d += struct.pack(">12i", 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0) + bytes(20)  # goals
    ys = [320, 320, 320, 290, 320, 320, 320, 320, 320]  # ground height at x = 0, 300, ... 2400
    segs = b""
    for k in range(8):
        x0, x3, y0, y3 = 300 * k, 300 * (k + 1), ys[k], ys[k + 1]
        segs += struct.pack(">8h", x0, y0, x0 + 100, y0, x3 - 100, y3, x3, y3)  # flat tangents
    d += struct.pack(">4i", *([8 << 2] * 4))
    return d + segs * 4

def objects():
    rows = [  # kind, x, y, w, h, unused, params
        (10, 0, 320, 16, 48, 0, 0, 0, 0, 0, 0, 0),       # start/finish gate
        (2, 40, 300, 64, 96, 0, 7, 100, 100, 230, 0, 0),   # AI speed hint at the start: AI karts, chances %, speed
        (5, 700, 312, 16, 16, 0, 15, 100, 20, 0, 0, 0),   # ramp: lanes, speed %, angle
        (8, 1300, 308, 16, 16, 0, 15, 200, 1500, 0, 0, 0),  # boost: lanes, power, ms
        (4, 1600, 312, 16, 16, 0, 1, 1, 0, 0, 0, 0),      # lane pad: to lane 1, on lane 0
        (7, 2000, 318, 64, 8, 0, 15, 70, 100, 0, 0, 0),   # slow zone: lanes, speed %, min speed
    ]
    return struct.pack(">i", len(rows)) + b"".join(struct.pack(">12h", *r) for r in rows)

# ---------------------------------------------------------------- resource data, index and chunk files
def resources():
    small_sheet, small_font = font(1, [(0, 0, 0), WHITE, (0, 0, 0), (0, 0, 0)])
    title_sheet, title_font = font(2, [(0, 0, 0), WHITE, (0, 0, 0), (0, 0, 0)])
    data = {1: {i: image(i) for i in range(1, 125)}, 2: {i: b"" for i in range(1, 10)},
            5: {i: (track() if i % 2 else objects()) for i in range(1, 67)},
            6: {i: palette_resource([(0, 0, 0), c, (0, 0, 0), (0, 0, 0)]) for i, c in PALETTES.items()},
            7: {1: small_font, 2: title_font}}
    data[1][106], data[1][103] = small_sheet, title_sheet
    return data

# Images 2, 103, 106, 108 and 109 are loaded again after the preload; each starts a chunk file of
# its own. File 1 is the standalone image 1.
def file_of(t, i):
    if t != 1 or i >= 109: return 6
    return 2 if i < 103 else 3 if i < 106 else 4 if i < 108 else 5

def main():
    data = resources()
    # Each boundary is an offset in its chunk file; at the start of a new file it is minus the
    # length of the resource before it (as loadChunk reads it).
    index, files, flat_at = b"", {}, 0
    for t in range(1, 13):
        entries, last = b"", 0
        for i in range(COUNTS[t]):
            chunked = FLAGS[flat_at + i] & 64
            if i > 0:
                pos = len(files.setdefault(file_of(t, i), bytearray()))
                entries += struct.pack(">ib", pos if pos or not last else -last, file_of(t, i))
            if chunked:
                files[file_of(t, i)].extend(data[t][i])
            last = len(data[t][i]) if chunked else 0
        if COUNTS[t]:
            entries += struct.pack(">ib", len(files[file_of(t, COUNTS[t] - 1)]), file_of(t, COUNTS[t] - 1))  # end of the last one
        index += struct.pack(">i", COUNTS[t]) + entries
        flat_at += COUNTS[t]
    write(os.path.join(PKG, "0"), index)
    for n, b in files.items():
        write(os.path.join(PKG, str(n)), bytes(b))
    write(os.path.join(PKG, "1"), data[1][1])  # standalone image 1 ("" + 1 + suffix "")
    for n in range(1, 10):  # one short quiet note per sound id
        track_data = b"\x00\xc0\x00\x00\x90\x3c\x20\x60\x80\x3c\x00\x00\xff\x2f\x00"
        write(os.path.join(ROOT, "%d.mid" % n),
              b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track_data)) + track_data)
    texts = (["Text %d" % i for i in range(172)] + ["Track %d" % (n + 1) for n in range(33)]
             + ["Hint %d" % (n + 1) for n in range(10)] + ["Trick %d" % (n + 1) for n in range(8)])
    texts_known(texts)
    lang = struct.pack(">i", len(texts))
    for s in texts:
        b = s.encode("utf-8")
        lang += struct.pack(">H", len(b)) + b
    write(os.path.join(ROOT, "lang.dat"), lang)

def texts_known(t):
    m = MARK
    t[0:12] = ["Loading", "Please wait", "Error", "Storage error", "Loading failed", "Sound: on",
               "Sound: off", "Text 7", "Text 8", "Racing game, version %V.", "Notice", "Notice text."]
    t[12:24] = ["Career", "Group 1", "Group 2", "Group 3", "Paused", "Resume", "Goals", "Restart",
                "Save & quit?", "Exit the game?", "Restart?", "Goals"]
    t[24:37] = ["Finish ", " place.", "1st", "2nd", "3rd", "Score ", " points.", "Do ", " x ", ".",
                "Collect ", " items.", "Time under "]
    t[37:48] = ["Race result", "Sound on?", "Select", "Back", "Text 41", "Change", "Exit", "Menu",
                "Pause", "Yes", "No"]
    t[44] = "Main menu"
    t[48:51] = ["Goals ", "Goal met", "Goal missed"]
    t[54:70] = ["Custom", "Single race", "Career", "Options", "Records", "Help", "About", "Info",
                "New career", "Continue career", "A saved career exists. Start a new one over it?", "Track: ", "ATV: ",
                "Start race", "Select track", "New career?"]
    t[77:80] = ["Points left: ", "Press 0", "No tracks"]
    t[80:84] = ["Easy", "Medium", "Hard", "Expert"]
    t[84:91] = ["Collected: ", "Difficulty: ", "Track: ", "Best score: ", "Best time: ",
                ("Help~Right: speed up~Left: brake~Up, Down: change lane~Fire: stop the jump meter at a ramp~"
                "1 to 6 in the air: tricks~Up, Down in the air: more tricks~Land straight or you crash~"
                "Boosts add speed~Finish the laps before your rivals~Career: win races to unlock tracks "
                "and ATVs~Single race: any unlocked track~Records: best score and time~Options: sound "
                "on or off~Right soft key in a race: pause" + m), "Information page."]
    t[93:99] = ["Time ", "Score ", "Points ", "Next race", "Retry", "Upgrade ATV"]
    t[100:105] = ["New ATV unlocked", "1st place", "2nd place", "3rd place", "4th place"]
    t[138] = "ATV "
    t[147:152] = [" x", "Score ", "Lap ", "Pos ", "Time "]
    t[171] = "Next page"

if __name__ == "__main__":
    main()
