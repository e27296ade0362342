# Build step (see README): the libraries' classes onto the class path, their resources and the
# app's linked by Debian's aapt v1, and the Robolectric config that points at the result.
import glob, io, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
COMMITTED_R = ('ua/dorravan/ttsnotifier', 'androidx/recyclerview')  # their ids must stay

# AndroidX and Material, each named: their POMs name their AAR dependencies as jars, which Maven
# cannot resolve, so Maven copies just these (androidx.test's monitor for the tests).
AARS = '''com.google.android.material:material:1.12.0 androidx.appcompat:appcompat:1.6.1
androidx.appcompat:appcompat-resources:1.6.1 androidx.activity:activity:1.8.0
androidx.annotation:annotation-experimental:1.4.0 androidx.arch.core:core-runtime:2.2.0
androidx.cardview:cardview:1.0.0 androidx.constraintlayout:constraintlayout:2.0.1
androidx.coordinatorlayout:coordinatorlayout:1.1.0 androidx.core:core:1.13.0
androidx.core:core-ktx:1.13.0 androidx.cursoradapter:cursoradapter:1.0.0
androidx.customview:customview:1.1.0 androidx.customview:customview-poolingcontainer:1.0.0
androidx.datastore:datastore:1.0.0 androidx.datastore:datastore-preferences:1.0.0
androidx.drawerlayout:drawerlayout:1.1.1 androidx.dynamicanimation:dynamicanimation:1.0.0
androidx.emoji2:emoji2:1.2.0 androidx.emoji2:emoji2-views-helper:1.2.0
androidx.fragment:fragment:1.3.6 androidx.interpolator:interpolator:1.0.0
androidx.lifecycle:lifecycle-livedata-core:2.6.2 androidx.lifecycle:lifecycle-process:2.6.2
androidx.lifecycle:lifecycle-runtime:2.6.2 androidx.lifecycle:lifecycle-runtime-ktx:2.6.2
androidx.lifecycle:lifecycle-viewmodel:2.6.2 androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.2
androidx.loader:loader:1.0.0 androidx.profileinstaller:profileinstaller:1.3.0
androidx.recyclerview:recyclerview:1.3.2 androidx.savedstate:savedstate:1.2.1
androidx.startup:startup-runtime:1.1.1 androidx.tracing:tracing:1.0.0
androidx.transition:transition:1.5.0 androidx.vectordrawable:vectordrawable:1.1.0
androidx.vectordrawable:vectordrawable-animated:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1 androidx.viewpager:viewpager:1.0.0
androidx.viewpager2:viewpager2:1.0.0 androidx.test:monitor:1.8.0'''
JARS = '''androidx.annotation:annotation-jvm:1.6.0 androidx.arch.core:core-common:2.2.0
androidx.collection:collection:1.1.0 androidx.concurrent:concurrent-futures:1.1.0
androidx.constraintlayout:constraintlayout-solver:2.0.1 androidx.datastore:datastore-core:1.0.0
androidx.datastore:datastore-preferences-core:1.0.0 androidx.lifecycle:lifecycle-common:2.6.2
androidx.resourceinspection:resourceinspection-annotation:1.0.1
com.google.guava:listenablefuture:1.0'''
items = ''.join('<artifactItem><groupId>{}</groupId><artifactId>{}</artifactId><version>{}</version><type>{}</type>'
                '</artifactItem>'.format(*coords.split(':'), kind) for kind, libs in (('aar', AARS), ('jar', JARS))
                for coords in libs.split())
os.makedirs(T, exist_ok=True)
open(T + '/libs.xml', 'w').write(
  '<project><modelVersion>4.0.0</modelVersion><groupId>libs</groupId><artifactId>libs</artifactId><version>1</version>'
  '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.6.1</version><configuration>'
  f'<outputDirectory>libs</outputDirectory><artifactItems>{items}</artifactItems></configuration></plugin></plugins>'
  '</build></project>')
subprocess.run(['mvn', '-B', '-q', '-f', T + '/libs.xml', 'dependency:copy'], check=True)


def unjar(jar, dest):
  for n in jar.namelist():
    if n != 'META-INF/MANIFEST.MF' and not n.endswith('/'):
      jar.extract(n, dest)


def rewrite(path, text, macros):  # what aapt v1 cannot read, said the way it can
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
for committed in COMMITTED_R:
  kind = None
  for line in open(f'src/main/java/{committed}/R.java'):
    kind = (re.findall(r'class (\w+) \{', line) or [kind])[0]
    pins += [(kind, name.replace('_', '.') if kind == 'style' else name, value)
             for name, value in re.findall(r'int (\w+) = (0x7f\w+);', line)]
open(T + '/res/app/values/public.xml', 'w').write('<resources>' + ''.join(
  f'<public type="{kind}" name="{name}" id="{value}"/>' + (f'<item type="id" name="{name}"/>' if kind == 'id' else '')
  for kind, name, value in pins) + '</resources>')

# API 29's framework-res lacks android:lStar, which core names: a package "android" adds it.
lstar = T + '/res/lstar/'
os.makedirs(lstar + 'values')
open(lstar + 'values/attrs.xml', 'w').write(
  '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>')
open(T + '/res/AndroidManifest.xml', 'w').write('<manifest package="android"/>')
subprocess.run(['aapt', 'package', '-f', '-x', '-M', T + '/res/AndroidManifest.xml', '-S', lstar, '-F', T + '/lstar.apk'],
               check=True)
gen = T + '/generated-sources/r'
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
                '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-I', T + '/lstar.apk', '-S', T + '/res/app', *res_dirs,
                '-F', T + '/resources.ap_', '-J', gen, '--extra-packages', ':'.join(packages)], check=True)
for committed in COMMITTED_R:
  os.remove(f'{gen}/{committed}/R.java')  # the committed R classes are used

# Robolectric loads the app's manifest, Application and linked resources from here.
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
open(T + '/test-classes/com/android/tools/test_config.properties', 'w').write(
  f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
  f'android_resource_apk={os.path.abspath(T + "/resources.ap_")}\n'
  'android_custom_package=ua.dorravan.ttsnotifier\n')
