#!/usr/bin/env python3
"""Build step for the Maven build (run by exec-maven-plugin in generate-sources).

Maven copies the AAR dependencies into target/aar/main and target/aar/test; this script
1. unpacks each AAR and puts its classes.jar and libs/*.jar content into target/classes
   (test-only AARs into target/test-classes);
2. rewrites each AAR's res/ for Debian's aapt (v1) linking against Debian's framework-res.apk
   (API 29): aapt2-only syntax, and what API 29's framework lacks (android:lStar,
   @android:color/system_*);
3. runs aapt once over the app's res and all AAR res, giving target/resources.ap_ and R.java;
   makes R's nested classes non-final and writes a thin R per library package whose nested
   classes extend the app R's; compiles the R classes into target/classes;
4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
Each step is skipped when its inputs have not changed.

Usage: aar.py BASEDIR ANDROID_ALL_JAR
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP_PACKAGE = "com.elvovik.picomto"
EXTRA_PACKAGES = ["com.elvovik.peoplbrain.libraries", "com.elvovik.peoplbrain.player",
                  "com.elvovik.peoplbrain.editor", "com.elvovik.resources", "org.jitsi.meet.sdk"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
APP_NS = "http://schemas.android.com/apk/res-auto"
for prefix, uri in (("android", ANDROID_NS), ("app", APP_NS), ("tools", "http://schemas.android.com/tools"),
                    ("xliff", "urn:oasis:names:tc:xliff:document:1.2")):
    ET.register_namespace(prefix, uri)
# Android 12 dynamic palette -> Material's static palette of the same tone (tone = 100 - shade / 10)
PALETTES = {"accent1": "primary", "accent2": "secondary", "accent3": "tertiary",
            "neutral1": "neutral", "neutral2": "neutral_variant"}
SYSTEM_COLOR = re.compile(r"@android:color/system_(accent[123]|neutral[12])_(\d+)")


def fingerprint(paths, extra=b""):
    h = hashlib.sha1(extra)
    for p in paths:
        h.update(p.encode() + b"\0")
        if os.path.isfile(p):
            with open(p, "rb") as f:
                h.update(hashlib.sha1(f.read()).digest())
    return h.hexdigest()


def up_to_date(stamp, value):
    return os.path.isfile(stamp) and open(stamp).read() == value


def files_under(root):
    return sorted(os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs)


def unpack(aars, unpacked):
    """aars: (AAR path, classes dir) pairs."""
    shutil.rmtree(unpacked, ignore_errors=True)
    for aar, classes in aars:
        dest = os.path.join(unpacked, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        libs = os.path.join(dest, "libs")
        jars = [os.path.join(dest, "classes.jar")] + (
            [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")] if os.path.isdir(libs) else [])
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if not name.endswith("/") and name != "META-INF/MANIFEST.MF":
                            z.extract(name, classes)


# ---- res rewriting -------------------------------------------------------------------------

def system_color(m):
    return "@color/m3_ref_palette_%s%d" % (PALETTES[m.group(1)], 100 - int(m.group(2)) // 10)


def inline_macros(text, macros):
    return re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for path in files_under(res):
            if os.path.basename(os.path.dirname(path)).startswith("values") and path.endswith(".xml"):
                for el in ET.parse(path).getroot():
                    if el.tag == "macro":
                        macros[el.get("name")] = (el.text or "").strip()
    for _ in range(5):  # macros naming macros
        macros = {k: inline_macros(v, macros) if "@macro/" in v else v for k, v in macros.items()}
    return macros


def rewrite_values(path, out, macros, framework, styleables, dropped):
    root = ET.parse(path).getroot()
    for el in list(root):
        name = el.get("name")
        if el.tag == "macro":
            root.remove(el)
        elif el.tag == "id":
            el.tag = "item"
            el.set("type", "id")
        elif el.tag == "dimen" and (el.text or "").strip().endswith("%"):
            el.tag = "item"
            el.set("type", "dimen")
            el.set("format", "fraction")
        elif el.tag == "declare-styleable":
            seen = styleables.setdefault(name, set())
            local = set()
            for attr in list(el):
                attr_name = attr.get("name")
                if attr.tag != "attr":
                    continue
                if attr_name in local:
                    el.remove(attr)
                    continue
                local.add(attr_name)
                seen.add(attr_name)
                if attr_name.startswith("android:"):
                    if "attr/" + attr_name[8:] not in framework:
                        dropped.add((name, attr_name[8:]))
                        el.remove(attr)
                    else:
                        attr.attrib.pop("format", None)
        elif el.tag == "style":
            for item in list(el):
                item_name = item.get("name", "")
                if item_name.startswith("android:") and "attr/" + item_name[8:] not in framework:
                    el.remove(item)
    text = ET.tostring(root, encoding="unicode")
    text = SYSTEM_COLOR.sub(system_color, inline_macros(text, macros))
    with open(out, "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n' + text)


def rewrite_xml(path, out, macros, framework):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    text = inline_macros(text, macros).replace('"@id/', '"@+id/')
    text = SYSTEM_COLOR.sub(system_color, text)
    if "android:lStar=" in text:  # the compat attribute of androidx.core, read when android:lStar is absent
        text = text.replace("android:lStar=", "app:lStar=")
        if 'xmlns:app="' not in text:
            text = text.replace('xmlns:android="%s"' % ANDROID_NS,
                                'xmlns:android="%s" xmlns:app="%s"' % (ANDROID_NS, APP_NS), 1)
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if "attr/" + m.group(1) in framework else "", text)
    with open(out, "w", encoding="utf-8") as f:
        f.write(text)


def rewrite_res(res_dirs, out_root, framework):
    shutil.rmtree(out_root, ignore_errors=True)
    macros = collect_macros(res_dirs)
    styleables, dropped, outs = {}, set(), []
    for res in res_dirs:
        out_res = os.path.join(out_root, os.path.basename(os.path.dirname(res)))
        outs.append(out_res)
        for path in files_under(res):
            out = os.path.join(out_res, os.path.relpath(path, res))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            kind = os.path.basename(os.path.dirname(path))
            if not path.endswith(".xml"):
                shutil.copyfile(path, out)
            elif kind.startswith("values"):
                rewrite_values(path, out, macros, framework, styleables, dropped)
            else:
                rewrite_xml(path, out, macros, framework)
    return outs, styleables, dropped


# ---- R -------------------------------------------------------------------------------------

def restore_styleable_attrs(r_java, styleables, dropped, android_attr_ids):
    """Put back into R.styleable the android: attrs API 29 lacks, with their real ids."""
    for styleable, attr in sorted(dropped):
        array = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % styleable, r_java)
        old = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", array.group(2))]
        new = sorted(old + [android_attr_ids[attr]])
        r_java = r_java[:array.start(2)] + "\n            " + ", ".join("0x%08x" % i for i in new) + \
            "\n        " + r_java[array.end(2):]
        for name in styleables[styleable]:
            field = "%s_%s" % (styleable, name.replace(":", "_"))
            r_java = re.sub(r"(public static final int %s = )(\d+);" % field,
                            lambda m: "%s%d;" % (m.group(1), new.index(old[int(m.group(2))])), r_java)
        r_java = r_java.replace("public static final int[] %s = {" % styleable,
                                "public static final int %s_android_%s = %d;\n        public static final int[] %s = {"
                                % (styleable, attr, new.index(android_attr_ids[attr]), styleable), 1)
    return r_java


def write_r(gen, r_java, library_packages):
    shutil.rmtree(gen, ignore_errors=True)
    nested = re.findall(r"public static final class (\w+) \{", r_java)
    r_java = r_java.replace("public static final class ", "public static class ")
    sources = [(APP_PACKAGE, r_java)]
    for package in library_packages:
        body = "".join("    public static final class %s extends %s.R.%s {}\n" % (n, APP_PACKAGE, n) for n in nested)
        sources.append((package, "/* Generated by build-tools/aar.py: library R, its ids are the app R's. */\n"
                                 "package %s;\n\npublic final class R {\n%s}\n" % (package, body)))
    paths = []
    for package, source in sources:
        path = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as f:
            f.write(source)
        paths.append(path)
    return paths


def javac():
    home = os.environ.get("JAVA_HOME")
    return os.path.join(home, "bin", "javac") if home and os.path.isfile(os.path.join(home, "bin", "javac")) else "javac"


def main(basedir, android_all):
    target = os.path.join(basedir, "target")
    classes, test_classes = os.path.join(target, "classes"), os.path.join(target, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    script = fingerprint([os.path.abspath(__file__)])
    aar_dir = os.path.join(target, "aar")
    main_aars = [os.path.join(aar_dir, "main", a) for a in sorted(os.listdir(os.path.join(aar_dir, "main")))]
    test_dir = os.path.join(aar_dir, "test")
    test_aars = [os.path.join(test_dir, a) for a in sorted(os.listdir(test_dir))] if os.path.isdir(test_dir) else []
    unpacked = os.path.join(target, "aar-unpacked")

    # 1. classes
    stamp_value = fingerprint(main_aars + test_aars, script.encode())
    stamp = os.path.join(classes, ".aar-classes.stamp")
    if not (up_to_date(stamp, stamp_value) and up_to_date(os.path.join(test_classes, ".aar-classes.stamp"), stamp_value)):
        print("aar.py: unpacking %d AARs" % len(main_aars + test_aars))
        unpack([(a, classes) for a in main_aars] + [(a, test_classes) for a in test_aars], unpacked)
        for s in (stamp, os.path.join(test_classes, ".aar-classes.stamp")):
            with open(s, "w") as f:
                f.write(stamp_value)

    # 2. + 3. res, aapt, R
    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(basedir, "src", "main", "res")
    gen = os.path.join(target, "generated-sources", "r")
    ap = os.path.join(target, "resources.ap_")
    res_value = fingerprint([manifest] + files_under(app_res), stamp_value.encode())
    res_stamp = os.path.join(classes, ".aar-res.stamp")
    if not (up_to_date(res_stamp, res_value) and os.path.isfile(ap) and os.path.isdir(gen)):
        dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], check=True, capture_output=True, text=True).stdout
        framework = set(re.findall(r"spec resource 0x\w+ android:(\w+/[\w.]+): flags=0x4", dump))
        aar_res = [os.path.join(unpacked, os.path.basename(a)[:-4], "res") for a in main_aars]
        aar_res = [r for r in aar_res if os.path.isdir(r) and files_under(r)]
        # Material first: where libraries define the same name, the first -S wins
        aar_res.sort(key=lambda r: (".material." not in r, r))
        res_dirs, styleables, dropped = rewrite_res(aar_res, os.path.join(target, "aar-res"), framework)
        shutil.rmtree(os.path.join(target, "aapt-r"), ignore_errors=True)
        os.makedirs(os.path.join(target, "aapt-r"))
        command = ["aapt", "package", "-f", "--no-crunch", "--auto-add-overlay", "-M", manifest, "-S", app_res]
        for r in res_dirs:
            command += ["-S", r]
        command += ["-I", FRAMEWORK, "-m", "-J", os.path.join(target, "aapt-r"), "-F", ap]
        subprocess.run(command, check=True)
        with open(os.path.join(target, "aapt-r", *APP_PACKAGE.split("."), "R.java"), encoding="utf-8") as f:
            r_java = f.read()
        if dropped:
            attrs = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$attr"], check=True,
                                   capture_output=True, text=True).stdout
            ids = {m.group(1): int(m.group(2)) for m in re.finditer(r"int (\w+) = (-?\d+);", attrs)}
            r_java = restore_styleable_attrs(r_java, styleables, dropped, ids)
        packages = set(EXTRA_PACKAGES)
        for a in main_aars:
            d = os.path.join(unpacked, os.path.basename(a)[:-4])
            r_txt = os.path.join(d, "R.txt")
            if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
                packages.add(ET.parse(os.path.join(d, "AndroidManifest.xml")).getroot().get("package"))
        packages.discard(APP_PACKAGE)
        # New ids: classes compiled against the old R hold its ids inlined, so they are compiled again.
        for d in (os.path.join(classes, "com", "elvovik"), os.path.join(test_classes, "com", "elvovik")):
            shutil.rmtree(d, ignore_errors=True)
        paths = write_r(gen, r_java, sorted(packages))
        subprocess.run([javac(), "--release", "17", "-nowarn", "-encoding", "UTF-8", "-d", classes] + paths, check=True)
        with open(res_stamp, "w") as f:
            f.write(res_value)

    # 4. Robolectric's config
    config = os.path.join(test_classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n"
                % (manifest, ap, os.path.join(basedir, "src", "main", "assets"), APP_PACKAGE))


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1]), sys.argv[2])
