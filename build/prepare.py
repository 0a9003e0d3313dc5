"""Prepares the Android parts that Maven has no support for.

Run by Maven (exec-maven-plugin, generate-sources) with the build directory and the project directory as arguments:
- unpacks the classes of each AAR copied to target/aars into target/classes, so that they reach the compile and the
  test classpath;
- rewrites the AARs' resources into a form that Debian's aapt (API 29, aapt1) reads;
- runs aapt over src/main/res and the AARs' resources: com.g.hubbub.R and one R per AAR package go to
  target/generated-sources/r, the resource package to target/android/resources.apk, and
  com/android/tools/test_config.properties tells Robolectric where they are.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.abspath(sys.argv[2])
aars = sorted(glob.glob(os.path.join(target, 'aars', '*.aar')))
test_aars = ('monitor-', 'espresso-idling-resource-')  # Robolectric's, for the tests only
classes = os.path.join(target, 'classes')
work = os.path.join(target, 'android')
stamp = os.path.join(work, 'classes.stamp')

if not os.path.exists(stamp):
    for aar in aars:
        into = os.path.join(target, 'test-classes') if os.path.basename(aar).startswith(test_aars) else classes
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    with zipfile.ZipFile(z.open(name)) as jar:
                        for entry in jar.namelist():
                            if entry.endswith('.class'):
                                jar.extract(entry, into)
    os.makedirs(work, exist_ok=True)
    open(stamp, 'w').close()


def rewrite_res(src, dst):
    """Copies an AAR's res folder, rewritten into what aapt1 (API 29) reads."""
    for root, _, files in os.walk(src):
        folder = os.path.basename(root)
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) > 29:
            continue
        out = os.path.join(dst, os.path.relpath(root, src))
        os.makedirs(out, exist_ok=True)
        for name in files:
            path = os.path.join(root, name)
            if not name.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
                text = re.sub(r'(<attr name="android:\w+") format="[^"]*"', r'\1', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r'<attr \1', text)
                text = text.replace('<attr name="android:lStar"', '<attr name="android_lStar" format="float"')
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            open(os.path.join(out, name), 'w', encoding='utf-8').write(text)


res_work = os.path.join(work, 'res')
packages = []
res_dirs = []
if not os.path.exists(os.path.join(work, 'res.stamp')):
    shutil.rmtree(res_work, ignore_errors=True)
    for aar in aars:
        if os.path.basename(aar).startswith(test_aars):
            continue
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if not any(n.startswith('res/') and not n.endswith('/') for n in names):
                continue
            raw = os.path.join(work, 'raw', os.path.basename(aar)[:-4])
            z.extractall(raw, [n for n in names if n.startswith('res/') or n == 'AndroidManifest.xml'])
        package = re.search(r'package="([^"]+)"', open(os.path.join(raw, 'AndroidManifest.xml')).read()).group(1)
        dst = os.path.join(res_work, os.path.basename(aar)[:-4])
        rewrite_res(os.path.join(raw, 'res'), dst)
        open(os.path.join(work, 'raw', os.path.basename(dst) + '.package'), 'w').write(package)
    open(os.path.join(work, 'res.stamp'), 'w').close()
for dst in sorted(glob.glob(os.path.join(res_work, '*'))):
    res_dirs.append(dst)
    package = open(os.path.join(work, 'raw', os.path.basename(dst) + '.package')).read()
    if package not in packages:
        packages.append(package)

manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
gen = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(work, 'resources.apk')
assets = os.path.join(base, 'src', 'main', 'assets')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen, '-M', manifest,
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk,
       '--extra-packages', ':'.join(packages)]
for d in [os.path.join(base, 'src', 'main', 'res')] + res_dirs:
    if not os.path.isdir(d):
        continue
    cmd += ['-S', d]
if os.path.isdir(assets):
    cmd += ['-A', assets]
if subprocess.run(cmd).returncode != 0:
    sys.exit('aapt failed')

config = os.path.join(target, 'generated-test-resources', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % manifest)
    f.write('android_merged_assets=%s\n' % assets)
    f.write('android_resource_apk=%s\n' % apk)
    f.write('android_custom_package=com.g.hubbub\n')
