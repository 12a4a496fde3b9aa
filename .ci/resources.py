#!/usr/bin/env python3
"""Keeps src/main/res in step with the first commit's R.java (run after a build, from the project root).

- values/ids.xml: every id that a layout or menu creates with @+id and R.java names.
- values/public.xml: pins each resource that R.java names and that exists (the app's or a
  library's) to R.java's id, and one entry of each type only the libraries have from 0x7f0c0000.
- With --art: a placeholder for every drawable that code or a resource uses and nobody holds
  (needs ImageMagick): a coloured rounded square with a word, darker when pressed; *_selector files
  switch between a drawable and its pressed twin.
"""
import glob, os, re, subprocess, sys, zlib

RES = 'src/main/res'
R = {}
for t, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', open('src/main/java/mobi/dorvemex/selfie_camera/sweetphoto/R.java').read(), re.S):
    if t != 'styleable':
        R[t] = dict((n, int(v)) for n, v in re.findall(r'int (\w+) = (\d+);', body))

def xml_files(root):
    return glob.glob(root + '/*/*.xml')

def text(f):
    return open(f, encoding='utf-8').read()

res_dirs = [RES] + sorted(glob.glob('target/aar/compile/*/res'))
existing = {}
for root in res_dirs:
    for d in glob.glob(root + '/*'):
        kind = os.path.basename(d).split('-')[0]
        for f in glob.glob(d + '/*'):
            name = os.path.basename(f).split('.')[0]
            if kind != 'values':
                existing.setdefault(kind, set()).add(name)
                continue
            if os.path.basename(f) == 'public.xml':
                continue
            s = text(f)
            for tag, n in re.findall(r'<(string|color|dimen|style|integer|bool|array|string-array|integer-array|plurals|fraction|drawable|attr|declare-styleable)\b[^>]*?\bname="([^"]+)"', s):
                tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if tag != 'declare-styleable':
                    existing.setdefault(tag, set()).add(n.replace('.', '_'))
            for t, n in re.findall(r'<item[^>]*type="(\w+)"[^>]*name="([^"]+)"', s) + [(t, n) for n, t in re.findall(r'<item[^>]*name="([^"]+)"[^>]*type="(\w+)"', s)]:
                existing.setdefault(t, set()).add(n)
            for n in re.findall(r'<(?:enum|flag)\b[^>]*?\bname="(\w+)"', s):
                existing.setdefault('id', set()).add(n)
    for f in glob.glob(root + '/layout*/*.xml') + glob.glob(root + '/menu*/*.xml'):
        for n in re.findall(r'@\+id/(\w+)', text(f)):
            existing.setdefault('id', set()).add(n)

if '--art' in sys.argv:
    used = set()
    for f in glob.glob(RES + '/*/*.xml') + ['src/main/AndroidManifest.xml']:
        used |= set(re.findall(r'@drawable/(\w+)', text(f)))
    for f in glob.glob('src/main/java/**/*.java', recursive=True):
        used |= set(re.findall(r'R\.drawable\.(\w+)', text(f)))
    twins = {'ic_arrow_back': ('ic_cam_arrow_back', 'ic_cam_arrow_back_pressed'), 'ic_close': ('ic_clear', 'ic_clear_pressed'),
             'ic_effects': ('ic_effects', 'ic_effect_pressed'), 'ic_share_fb': ('ic_facebook', 'ic_facebook_pressed'),
             'ic_insta': ('ic_instagram', 'ic_instagram_pressed'), 'ic_share_home': ('ic_home', 'ic_home_pressed'),
             'ic_picimage': ('ic_pick_image', 'ic_pick_image_pressed'), 'ic_crop': ('ic_crop_btn', 'ic_crop_pressed_btn'),
             'ic_brightness': ('ic_brghtness', 'ic_brghtness_pressed'), 'ic_crop_original_selelector': ('ic_original_crop', 'ic_original_crop_pressed')}
    words = {'ic_cam_arrow_back': 'Back', 'ic_clear': 'Close', 'ic_effects': 'Filter', 'ic_capture': 'Shoot', 'ic_camera_swap': 'Switch',
             'ic_camera_capture': 'Camera', 'ic_image': 'Gallery', 'ic_more_overflow': 'More', 'ic_rate': 'Rate', 'ic_makeup': 'Beauty',
             'ic_camera_filter': 'Filter', 'ic_camera_beautyf': 'Beauty', 'ic_arrow': 'Down', 'ic_arrow_scroll': 'Up',
             'ic_flash_on': 'On', 'ic_flash_off': 'Off', 'ic_pick_image': 'Pick', 'ic_share_more': 'More',
             'ic_home': 'Home', 'ic_crop_btn': 'Crop', 'ic_texture': 'Texture', 'ic_rotate_left': 'Left', 'ic_rotate_right': 'Right',
             'ic_flip_horizontal': 'Flip H', 'ic_flip_vertical': 'Flip V', 'ic_done': 'Done', 'ic_original_crop': 'Fit'}
    todo = [n for n in sorted(used) if n in R['drawable'] and n not in existing.get('drawable', ())]
    os.makedirs(RES + '/drawable', exist_ok=True)
    def png(name, word, color):
        cmd = ['convert', '-size', '96x96', 'xc:none', '-fill', color, '-draw', 'roundrectangle 4,4 91,91 22,22']
        if word:
            cmd += ['-fill', 'white', '-font', 'DejaVu-Sans-Bold', '-gravity', 'center', '-pointsize', str(min(30, int(120 / max(len(word), 4)))), '-annotate', '0', word]
        subprocess.check_call(cmd + [RES + '/drawable/' + name + '.png'])
    def hue(name):
        h = zlib.crc32(name.encode()) % 360
        return 'hsl(%d,70%%,40%%)' % h, 'hsl(%d,70%%,22%%)' % h
    for n in todo:
        if n.endswith('_selector') or n.endswith('_sel'):
            base = n.rsplit('_', 1)[0]
            plain, pressed = twins.get(base, (base, base + '_pressed'))
            open(RES + '/drawable/%s.xml' % n, 'w').write(
                '<?xml version="1.0" encoding="utf-8"?>\n<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
                '    <item android:drawable="@drawable/%s" android:state_pressed="true" />\n'
                '    <item android:drawable="@drawable/%s" android:state_checked="true" />\n'
                '    <item android:drawable="@drawable/%s" />\n</selector>\n' % (pressed, pressed, plain))
            word = words.get(plain, plain[3:].replace('_', ' ').capitalize())
            png(plain, word, hue(plain)[0])
            png(pressed, word, hue(plain)[1])
        else:
            png(n, words.get(n, n[3:].replace('_', ' ').capitalize() if n.startswith('ic_') else ''), hue(n)[0])
    print('art:', ' '.join(todo))
    sys.exit(0)

layout_ids = set()
for f in glob.glob(RES + '/layout*/*.xml') + glob.glob(RES + '/menu*/*.xml'):
    layout_ids |= set(re.findall(r'@\+id/(\w+)', text(f)))
ids = sorted((n for n in layout_ids if n in R['id']), key=lambda n: R['id'][n])
with open(RES + '/values/ids.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item name="%s" type="id" />\n' % n for n in ids)
    out.write('</resources>\n')
existing.setdefault('id', set()).update(ids)

lines = []
for t in sorted(R, key=lambda t: min(R[t].values())):
    for n, v in sorted(R[t].items(), key=lambda x: x[1]):
        if n in existing.get(t, ()):
            lines.append('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, v))
next_type = 0x7f0c0000
for t in sorted(set(existing) - set(R)):
    lines.append('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, sorted(existing[t])[0], next_type))
    next_type += 0x10000
with open(RES + '/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines(lines)
    out.write('</resources>\n')
print('public:', len(lines), 'ids:', len(ids))
