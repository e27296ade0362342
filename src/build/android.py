#!/usr/bin/env python3
"""Build step run by Maven after the libraries are copied to target/libs: puts their classes on the
class path and links the app's and their resources with Debian's aapt v1 (see README)."""
import glob, io, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unjar(jar, dest):
  for n in jar.namelist():
    if n != 'META-INF/MANIFEST.MF' and not n.endswith('/'):
      jar.extract(n, dest)


def rewrite(path, text, macros):
  """What aapt v1 cannot read in these libraries, said the way it can."""
  for name, value in macros.items():
    text = text.replace('@macro/' + name, value)
  if '/values' in path:
    text = re.sub(r'<macro name="\w+">.*?</macro>', '', text)
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr format="\w+" name="(android:\w+)"/>', r'<attr name="\1"/>', text)
  else:
    text = text.replace('"@id/', '"@+id/')
  return text


shutil.rmtree(T + '/res', ignore_errors=True)
packages, res_dirs = [], []
for lib in sorted(glob.glob(T + '/libs/*')):
  name = os.path.basename(lib).rsplit('.', 1)[0]
  classes = T + ('/test-classes' if name.startswith('monitor-') else '/classes')
  aar = zipfile.ZipFile(lib)
  if lib.endswith('.jar'):
    unjar(aar, classes)
    continue
  for n in aar.namelist():
    if n.endswith('.jar'):
      unjar(zipfile.ZipFile(io.BytesIO(aar.read(n))), classes)
  if aar.read('R.txt').strip():
    packages.append(re.search(r'package="([\w.]+)"', aar.read('AndroidManifest.xml').decode()).group(1))
  files = {n: aar.read(n) for n in aar.namelist()
           if n.startswith('res/') and not n.endswith('/') and int((re.findall(r'-v(\d+)/', n) or [0])[0]) < 30}
  macros = dict(re.findall(r'<macro name="(\w+)">(.*?)</macro>', b''.join(files.values()).decode('utf-8', 'replace')))
  for n, data in files.items():
    out = os.path.join(T, 'res', name, n)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    if n.endswith('.xml'):
      data = rewrite(n, data.decode(), macros).encode()
    open(out, 'wb').write(data)
  if files:
    res_dirs += ['-S', os.path.join(T, 'res', name, 'res')]

# The app's resources, with every field of the committed R classes pinned to its id; one library
# resource of each type that has no field there is pinned too, or aapt v1 aborts ("First type is
# not attr!").
shutil.copytree('src/main/res', T + '/res/app')
pins = [('anim', 'abc_fade_in', '0x7f020000'), ('animator', 'design_fab_hide_motion_spec', '0x7f040000'),
        ('bool', 'abc_action_bar_embed_tabs', '0x7f090000'), ('integer', 'abc_config_activityDefaultDur', '0x7f0a0000'),
        ('interpolator', 'btn_checkbox_checked_mtrl_animation_interpolator_0', '0x7f0c0000'),
        ('plurals', 'mtrl_badge_content_description', '0x7f0e0000')]
for committed in ('ua/dorravan/ttsnotifier', 'androidx/recyclerview'):
  kind = None
  for line in open(f'src/main/java/{committed}/R.java'):
    kind = (re.findall(r'class (\w+) \{', line) or [kind])[0]
    pins += [(kind, name.replace('_', '.') if kind == 'style' else name, value)
             for name, value in re.findall(r'int (\w+) = (0x7f\w+);', line)]
open(T + '/res/app/values/public.xml', 'w').write('<resources>' + ''.join(
  f'<public type="{kind}" name="{name}" id="{value}"/>' + (f'<item type="id" name="{name}"/>' if kind == 'id' else '')
  for kind, name, value in pins) + '</resources>')

gen = T + '/generated-sources/r'
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
# API 29's framework-res lacks android:lStar, which core's ColorStateListItem names: a tiny package
# named android declares it with its SDK 35 id.
lstar = T + '/lstar'
os.makedirs(lstar + '/res/values', exist_ok=True)
open(lstar + '/AndroidManifest.xml', 'w').write('<manifest package="android"/>')
open(lstar + '/res/values/attrs.xml', 'w').write(
  '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>')
subprocess.run(['aapt', 'package', '-f', '-x', '-M', lstar + '/AndroidManifest.xml', '-S', lstar + '/res',
                '-F', lstar + '.apk'], check=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
                '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-I', lstar + '.apk', '-S', T + '/res/app', *res_dirs,
                '-F', T + '/resources.ap_', '-J', gen, '--extra-packages', ':'.join(packages)], check=True)
for committed in ('ua/dorravan/ttsnotifier', 'androidx/recyclerview'):
  os.remove(f'{gen}/{committed}/R.java')  # the committed R classes are used

# Robolectric loads the app's manifest, Application and linked resources from here.
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
open(T + '/test-classes/com/android/tools/test_config.properties', 'w').write(
  f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
  f'android_resource_apk={os.path.abspath(T + "/resources.ap_")}\n'
  'android_custom_package=ua.dorravan.ttsnotifier\n')
