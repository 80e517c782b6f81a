#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (run by exec-maven-plugin at generate-sources).

1. Unzips the AARs that maven-dependency-plugin copied to TARGET/aars: their classes.jar and
   libs/*.jar into TARGET/classes, their res/ rewritten for Debian's aapt (API 29 framework).
2. Runs aapt over src/main/res with the libraries' res as overlays, writes the app's R and one
   R per library package, and Robolectric's test_config.properties.
Usage: prepare.py TARGET FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET, FRAMEWORK = os.path.abspath(sys.argv[1]), sys.argv[2]
APP_PACKAGE = 'com.dalrolin.checkme'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', dump))


def fix_values(text, known):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)

    def styleable(m):
        body = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
        # attrs newer than the framework: a private placeholder keeps the index (see r_java)
        return re.sub(r'<attr name="android:(\w+)"\s*/>',
                      lambda a: a.group(0) if a.group(1) in known else
                      f'<attr name="placeholder_android_{a.group(1)}" format="float"/>', body)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda a: a.group(0) if a.group(1) in known else '', text)
    return text


def fix_xml(text, known):
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda a: a.group(0) if a.group(1) in known else '', text)
    return re.sub(r'="@id/', '="@+id/', text)


def unpack_aars(known):
    libs, classes = [], os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    aars = os.path.join(TARGET, 'aars')
    for aar in sorted(os.listdir(aars)):
        out = os.path.join(TARGET, 'aar', aar[:-4])
        stamp = os.path.join(out, '.unpacked')
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aars, aar)) as z:
                z.extractall(out)
                jars = [n for n in z.namelist() if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n)]
            for jar in jars:
                with zipfile.ZipFile(os.path.join(out, jar)) as j:
                    # Kotlin finds top-level functions through META-INF/*.kotlin_module
                    j.extractall(classes, [n for n in j.namelist()
                                           if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
            macros = {}
            res = os.path.join(out, 'res')
            for d, _, files in os.walk(res):
                for name in files:
                    if name.endswith('.xml'):
                        text = open(os.path.join(d, name), encoding='utf-8').read()
                        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
            for folder in (os.listdir(res) if os.path.isdir(res) else []):
                api = re.search(r'-v(\d+)', folder)
                if api and int(api.group(1)) > 29:
                    shutil.rmtree(os.path.join(res, folder))
                    continue
                for name in os.listdir(os.path.join(res, folder)):
                    path = os.path.join(res, folder, name)
                    if not name.endswith('.xml'):
                        continue
                    text = open(path, encoding='utf-8').read()
                    for key, value in macros.items():
                        text = text.replace(f'@macro/{key}', value)
                    text = fix_values(text, known) if folder.startswith('values') else fix_xml(text, known)
                    open(path, 'w', encoding='utf-8').write(text)
            open(stamp, 'w').close()
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libs.append((out, package))
    return libs


def parse_r_txt(path):
    entries = {}
    for line in open(path):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        entries[(typ, name)] = (kind, value)
    return entries


def r_java(package, entries, wanted=None):
    by_type = {}
    for (typ, name), (kind, value) in sorted(entries.items()):
        if wanted is None or (typ, name) in wanted:
            name = re.sub(r'placeholder_android_', 'android_', name)
            by_type.setdefault(typ, []).append(f'    public static final {kind} {name} = {value};')
    body = ''.join(f'  public static final class {t} {{\n' + '\n'.join(v) + '\n  }\n' for t, v in by_type.items())
    out = os.path.join(TARGET, 'generated-sources/r', package.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, 'w').write(f'package {package};\n\npublic final class R {{\n{body}}}\n')


def run_aapt(libs):
    gen, symbols = os.path.join(TARGET, 'generated-sources/r'), os.path.join(TARGET, 'r-symbols')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(symbols, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '-J', gen, '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
               '-S', os.path.join(ROOT, 'src/main/res')]
    for out, _ in libs:
        if os.path.isdir(os.path.join(out, 'res')):
            command += ['-S', os.path.join(out, 'res')]
    command += ['-I', FRAMEWORK, '--output-text-symbols', symbols, '-F', os.path.join(TARGET, 'resources.ap_')]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode:
        sys.exit('aapt failed:\n' + result.stderr)
    app = parse_r_txt(os.path.join(symbols, 'R.txt'))
    r_java(APP_PACKAGE, app)
    for out, package in libs:
        r_txt = os.path.join(out, 'R.txt')
        if package != APP_PACKAGE and os.path.exists(r_txt) and os.path.getsize(r_txt):
            wanted = {(t, re.sub(r'^(\w+)_android_', r'\1_placeholder_android_', n)
                       if (t, n) not in app and t == 'styleable' else n)
                      for t, n in parse_r_txt(r_txt)}
            r_java(package, {k: v for k, v in app.items() if k in wanted}, None)


def test_config():
    out = os.path.join(TARGET, 'test-classes/com/android/tools')
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, 'test_config.properties'), 'w').write(
        f'android_merged_manifest={MANIFEST}\n'
        f'android_resource_apk={os.path.join(TARGET, "resources.ap_")}\n'
        f'android_custom_package={APP_PACKAGE}\n')


run_aapt(unpack_aars(framework_attrs()))
test_config()
