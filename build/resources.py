#!/usr/bin/env python3
"""Build step run by Maven before compiling (generate-sources).

Unpacks every AAR that maven-dependency-plugin copied to target/aars, puts their classes into
target/classes, rewrites the library resources so that aapt v1 accepts them together, and runs one
aapt over the app's and the libraries' resources. That gives R for the app and each library package,
the resource package target/resources.ap_ and the Robolectric test_config.properties.

Usage: resources.py <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
PACKAGE = 'com.prinovex.beautycamera'

ATTR = re.compile(r'<attr\b([^>]*?)(?:/>|>(.*?)</attr>)', re.S)
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)
NAME = re.compile(r'name="([^"]+)"')


def unpack(aar, out):
    """Unzips one AAR and copies its classes into target/classes; returns its package."""
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith('META-INF/') and not n.endswith('/'):
                        z.extract(n, os.path.join(TARGET, 'classes'))
    with open(os.path.join(out, 'AndroidManifest.xml')) as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def fix_attrs(text, defined):
    """Keeps the first definition of each attr; later ones become plain references."""
    def attr(m, in_styleable):
        name = NAME.search(m.group(1)).group(1)
        has_def = 'format=' in m.group(1) or (m.group(2) or '').strip() != ''
        if not has_def:
            return m.group(0)
        if name.startswith('android:') or name in defined:
            return '<attr name="%s"/>' % name if in_styleable else ''
        defined.add(name)
        return m.group(0)

    def styleable(m):
        return m.group(1) + ATTR.sub(lambda a: attr(a, True), m.group(2)) + m.group(3)

    parts = []
    last = 0
    for m in STYLEABLE.finditer(text):
        parts.append(ATTR.sub(lambda a: attr(a, False), text[last:m.start()]))
        parts.append(styleable(m))
        last = m.end()
    parts.append(ATTR.sub(lambda a: attr(a, False), text[last:]))
    return ''.join(parts)


def main():
    framework = sys.argv[1]
    aar_dirs = []
    packages = []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        out = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
        stamp = out + '.done'
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            package = unpack(aar, out)
            open(stamp, 'w').write(package)
        packages.append(open(stamp).read())
        aar_dirs.append(out)
    # The old support libraries go last: the first -S that defines a resource wins.
    aar_dirs.sort(key=lambda d: os.path.basename(d).startswith('com.android.support.'))

    res_dirs = [os.path.join(BASE, 'src/main/res'), os.path.join(BASE, 'stubs/res')]
    fixed_root = os.path.join(TARGET, 'res-fixed')
    shutil.rmtree(fixed_root, ignore_errors=True)
    defined = set()
    ids = set()
    for path in glob.glob(os.path.join(BASE, '*', '*', 'res', 'values*', '*.xml')) + glob.glob(os.path.join(BASE, '*', 'res', 'values*', '*.xml')):
        fix_attrs(open(path, encoding='utf-8').read(), defined)
    for d in aar_dirs:
        res = os.path.join(d, 'res')
        if not os.path.isdir(res):
            continue
        out = os.path.join(fixed_root, os.path.basename(d))
        shutil.copytree(res, out)
        for path in sorted(glob.glob(os.path.join(out, '*', '*.xml'))):
            text = open(path, encoding='utf-8').read()
            ids.update(re.findall(r'"@id/([\w.]+)"', text))
            if os.path.basename(os.path.dirname(path)).startswith('values'):
                new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                new = fix_attrs(new, defined)
                if new != text:
                    open(path, 'w', encoding='utf-8').write(new)
        res_dirs.append(out)

    # Library layouts refer to ids that are declared further on: declare them all up front.
    ids_dir = os.path.join(fixed_root, 'ids', 'values')
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, 'ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join(
            '  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    res_dirs.append(os.path.dirname(ids_dir))

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.ap_')
    extra = sorted(set(p for p in packages if p != PACKAGE))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', framework,
           '-A', os.path.join(BASE, 'src/main/assets'), '-J', gen, '-F', apk,
           '--extra-packages', ':'.join(extra)]
    for r in res_dirs:
        cmd += ['-S', r]
    subprocess.run(cmd, check=True)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, apk, PACKAGE))


if __name__ == '__main__':
    main()
