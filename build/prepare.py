#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), from the project's root.

1. Unpacks each AAR that maven-dependency-plugin copied into target/aars: its classes.jar and libs/*.jar go
   into target/classes, so kotlinc, javac and surefire see them.
2. Copies the sources of src/main/java that build/excluded-sources.txt does not list into target/app-src
   (--all=true copies every file, to read every file's errors).
3. Rewrites each library's res/ for Debian's aapt (v1, framework-res API 29), runs aapt over the app's and the
   libraries' resources, and writes R classes: the full set for every package whose sources use an R, and each
   library's own names for its package. Writes the resource apk and Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
SRC = os.path.join(ROOT, "src/main/java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NS = {"android": "http://schemas.android.com/apk/res/android", "tools": "http://schemas.android.com/tools",
      "app": "http://schemas.android.com/apk/res-auto", "aapt": "http://schemas.android.com/aapt",
      "xliff": "urn:oasis:names:tc:xliff:document:1.2"}
for _p, _u in NS.items():
    ET.register_namespace(_p, _u)
A = "{%s}" % NS["android"]
LSTAR = "0x01010647"


def log(*a):
    print("[prepare]", *a, flush=True)


# ---------------------------------------------------------------- AARs
def unpack_aars():
    aars = os.path.join(T, "aars")
    out = []
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    for f in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not f.endswith(".aar"):
            continue
        d = os.path.join(T, "aar", f[:-4])
        if not os.path.exists(os.path.join(d, ".classes")):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aars, f)) as z:
                z.extractall(d)
            jars = [os.path.join(d, "classes.jar")]
            libs = os.path.join(d, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            names = []
            for j in jars:
                if os.path.exists(j):
                    with zipfile.ZipFile(j) as z:
                        for n in z.namelist():
                            if n.endswith(".class") and not n.endswith("module-info.class") and not n.startswith("META-INF/"):
                                z.extract(n, classes)
                                names.append(n)
            open(os.path.join(d, ".classes"), "w").write("\n".join(names))
            open(os.path.join(d, ".done"), "w").close()
        out.append(d)
    # The app's own classes of an earlier build go, so that a file taken out of the build can't be seen as compiled.
    library = set()
    for d in out:
        library.update(open(os.path.join(d, ".classes")).read().split("\n"))
    for dp, _, fs in os.walk(classes):
        for f in fs:
            if f.endswith(".class") and os.path.relpath(os.path.join(dp, f), classes) not in library:
                os.remove(os.path.join(dp, f))
    return out


# ---------------------------------------------------------------- sources
def select_sources(build_all):
    excluded = set()
    lst = os.path.join(ROOT, "build/excluded-sources.txt")
    if not build_all and os.path.exists(lst):
        for line in open(lst):
            line = line.split("#", 1)[0].strip()
            if line:
                excluded.add(line)
    dest = os.path.join(T, "app-src")
    keep = set()
    for dp, _, fs in os.walk(SRC):
        for f in fs:
            if not (f.endswith(".kt") or f.endswith(".java")):
                continue
            rel = os.path.relpath(os.path.join(dp, f), SRC)
            if rel in excluded:
                continue
            keep.add(rel)
            s, d = os.path.join(SRC, rel), os.path.join(dest, rel)
            data = open(s, "rb").read()
            if not os.path.exists(d) or open(d, "rb").read() != data:
                os.makedirs(os.path.dirname(d), exist_ok=True)
                open(d, "wb").write(data)
    for dp, _, fs in os.walk(dest):
        for f in fs:
            rel = os.path.relpath(os.path.join(dp, f), dest)
            if rel not in keep:
                os.remove(os.path.join(dp, f))
    log("sources: %d in the build, %d listed out" % (len(keep), len(excluded)))
    return keep


def r_packages(files):
    """Packages whose sources name an R: imported, qualified, or bare in the file's own package."""
    pk = set()
    for rel in files:
        text = open(os.path.join(SRC, rel), encoding="utf-8", errors="replace").read()
        for m in re.finditer(r"\bimport\s+([\w.]+)\.R\b\s*;?\s*$", text, re.M):
            pk.add(m.group(1))
        for m in re.finditer(r"\b((?:[a-z_][\w]*\.)+[a-z_]\w*)\.R\.(\w+)\.", text):
            pk.add(m.group(1))
        if re.search(r"(?<![\w.])R\.\w+\.\w+", text) and not re.search(r"\bimport\s+[\w.]+\.R\b", text):
            m = re.search(r"^\s*package\s+([\w.]+)", text, re.M)
            if m:
                pk.add(m.group(1))
    pk.discard("android")
    return pk


# ---------------------------------------------------------------- library res for aapt v1
def framework_public():
    cache = os.path.join(T, "framework-public.txt")
    if not os.path.exists(cache):
        out = subprocess.run(["aapt", "d", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        names = sorted(set(m.group(1) for m in re.finditer(r"spec resource 0x\w+ android:(\w+/\S+): flags=0x(\w+)", out)
                           if int(m.group(2), 16) & 0x40000000))
        open(cache, "w").write("\n".join(names))
    return set(open(cache).read().split())


def api_of(dirname):
    for q in dirname.split("-")[1:]:
        m = re.fullmatch(r"v(\d+)", q)
        if m:
            return int(m.group(1))
    return 0


REF = re.compile(r"[@?]\+?(?:\*)?android:(?:(\w+)/)?([\w.]+)")


def refs_ok(value, pub):
    for m in REF.finditer(value or ""):
        typ, name = m.group(1) or "attr", m.group(2)
        if typ + "/" + name.replace(".", "_") not in pub and typ + "/" + name not in pub:
            return False
    return True


def attr_ok(qname, pub):
    return not qname.startswith(A) or ("attr/" + qname[len(A):]) in pub


def rewrite_values(root, pub, macros):
    for parent in list(root.iter()):
        for el in list(parent):
            tag = el.tag
            if tag == "macro":
                parent.remove(el)
                continue
            if tag == "id":
                el.tag = "item"
                el.set("type", "id")
            if el.text and "@macro/" in el.text:
                el.text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), el.text)
            if tag == "dimen" and el.text and el.text.strip().endswith("%"):
                el.tag = "item"
                el.set("type", "dimen")
                el.set("format", "fraction")
            name = el.get("name", "")
            if tag == "attr" and name.startswith("android:"):
                if "format" in el.attrib:
                    del el.attrib["format"]
                if "attr/" + name[8:] not in pub:
                    parent.remove(el)
                    continue
            if tag == "item" and name.startswith("android:") and "attr/" + name[8:] not in pub:
                parent.remove(el)
                continue
            if not refs_ok(el.text, pub) or not refs_ok(el.get("parent"), pub):
                parent.remove(el)
                continue


def rewrite_xml(root, pub, macros):
    for el in root.iter():
        for k in list(el.attrib):
            v = el.attrib[k] = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), el.attrib[k])
            if not attr_ok(k, pub) or not refs_ok(v, pub):
                del el.attrib[k]
            elif v.startswith("@id/"):
                el.attrib[k] = "@+id/" + v[4:]


def extract_inline(root, d, base, dest, pub, macros):
    """aapt v1 has no <aapt:attr>: each inline resource becomes a file of its own, as aapt2 does."""
    n = 0
    for parent in list(root.iter()):
        for el in list(parent):
            if el.tag != "{%s}attr" % NS["aapt"] or len(el) == 0:
                continue
            child = el[0]
            n += 1
            kind = "animator" if child.tag in ("objectAnimator", "set", "animator", "propertyValuesHolder") else "drawable"
            qual = d[len(d.split("-")[0]):]
            name = "%s__%d" % (base, n)
            extract_inline(child, d, name, dest, pub, macros)
            rewrite_xml(child, pub, macros)
            out = os.path.join(dest, kind + qual, name + ".xml")
            os.makedirs(os.path.dirname(out), exist_ok=True)
            ET.ElementTree(child).write(out, encoding="utf-8", xml_declaration=True)
            attr = el.get("name")
            if attr.startswith("android:"):
                attr = A + attr[8:]
            parent.set(attr, "@%s/%s" % (kind, name))
            parent.remove(el)


def rewrite_lib_res(aar_dir, pub):
    src = os.path.join(aar_dir, "res")
    dest = os.path.join(T, "libres", os.path.basename(aar_dir))
    if not os.path.isdir(src):
        return None
    if os.path.exists(dest + ".done"):
        return dest
    shutil.rmtree(dest, ignore_errors=True)
    macros = {}
    for dp, _, fs in os.walk(src):
        for f in fs:
            if f.endswith(".xml") and os.path.basename(dp).startswith("values"):
                for m in re.finditer(r'<macro name="(\w+)">([^<]*)</macro>', open(os.path.join(dp, f), encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2).strip()
    for _ in range(5):
        for k, v in macros.items():
            macros[k] = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), v)
    for d in sorted(os.listdir(src)):
        if api_of(d) > 29:
            continue
        for f in os.listdir(os.path.join(src, d)):
            s, o = os.path.join(src, d, f), os.path.join(dest, d, f)
            os.makedirs(os.path.dirname(o), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(s, o)
                continue
            tree = ET.parse(s)
            root = tree.getroot()
            if d.startswith("values"):
                rewrite_values(root, pub, macros)
            else:
                extract_inline(root, d, f[:-4], dest, pub, macros)
                rewrite_xml(root, pub, macros)
            tree.write(o, encoding="utf-8", xml_declaration=True)
    os.makedirs(dest, exist_ok=True)
    open(dest + ".done", "w").close()
    return dest


def manifest_package(path):
    m = re.search(r'package="([\w.]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


# ---------------------------------------------------------------- R
def read_rtxt(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { a, b }'."""
    rows = []
    for line in open(path, encoding="utf-8"):
        p = line.split(None, 3)
        if len(p) == 4:
            rows.append(p)
    return rows


def write_r(pkg, rows, outdir):
    by_type = {}
    for jt, typ, name, val in rows:
        by_type.setdefault(typ, []).append((jt, name, val.strip()))
    lines = ["package %s;" % pkg, "", "public final class R {"]
    for typ in sorted(by_type):
        lines.append("  public static final class %s {" % typ)
        for jt, name, val in by_type[typ]:
            lines.append("    public static %s %s = %s;" % ("int[]" if jt == "int[]" else "final int", name, val.replace("{", "new int[] {") if jt == "int[]" else val))
        lines.append("  }")
    lines.append("}")
    d = os.path.join(outdir, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def add_lstar(rows):
    """androidx.core reads ColorStateListItem_android_lStar on SDK >= 31; framework-res API 29 lacks lStar."""
    names = {r[2] for r in rows if r[1] == "styleable"}
    if "ColorStateListItem" not in names or "ColorStateListItem_android_lStar" in names:
        return rows
    out = []
    for r in rows:
        if r[0] == "int[]" and r[2] == "ColorStateListItem":
            vals = [v.strip() for v in r[3].strip().strip("{}").split(",") if v.strip()]
            out.append([r[0], r[1], r[2], "{ %s }" % ", ".join(vals + [LSTAR])])
            out.append(["int", "styleable", "ColorStateListItem_android_lStar", str(len(vals))])
        else:
            out.append(r)
    return out


def build_resources(aar_dirs, app_files):
    if not os.path.exists(FRAMEWORK):
        sys.exit("aapt's framework-res.apk is missing: apt-get install -y aapt android-framework-res")
    pub = framework_public()
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", FRAMEWORK, "-F", os.path.join(T, "app.apk"), "-J", os.path.join(T, "aapt-r"),
           "--output-text-symbols", T]
    if os.path.isdir(os.path.join(ROOT, "src/main/res")):
        cmd += ["-S", os.path.join(ROOT, "src/main/res")]
    libs = []
    for d in aar_dirs:
        r = rewrite_lib_res(d, pub)
        if r:
            cmd += ["-S", r]
        if os.path.exists(os.path.join(d, "R.txt")) and os.path.exists(os.path.join(d, "AndroidManifest.xml")):
            libs.append((manifest_package(os.path.join(d, "AndroidManifest.xml")), os.path.join(d, "R.txt")))
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    os.makedirs(os.path.join(T, "aapt-r"), exist_ok=True)
    res = subprocess.run(cmd, capture_output=True, text=True)
    if res.returncode != 0:
        sys.stderr.write("\n".join(l for l in res.stderr.splitlines() if "ANDROID_AAPT_IGNORE" not in l))
        sys.exit("aapt failed")
    rows = add_lstar(read_rtxt(os.path.join(T, "R.txt")))
    values = {(r[1], r[2]): r for r in rows}
    outdir = os.path.join(T, "generated-sources/r")
    shutil.rmtree(outdir, ignore_errors=True)
    app_pkgs = r_packages(app_files) | {manifest_package(manifest)}
    for pkg in sorted(app_pkgs):
        write_r(pkg, rows, outdir)
    for pkg, rtxt in libs:
        if pkg in app_pkgs or not pkg:
            continue
        mine = []
        for r in add_lstar(read_rtxt(rtxt)):
            v = values.get((r[1], r[2]))
            if v:
                mine.append(v)
        write_r(pkg, mine, outdir)
    cfg = os.path.join(T, "classes/com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "app.apk"))
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_custom_package=%s\n" % manifest_package(manifest))
    log("resources: aapt ok, R for %d app and %d library packages" % (len(app_pkgs), len(libs)))


def main():
    build_all = any(a == "--all=true" for a in sys.argv[1:])
    aar_dirs = unpack_aars()
    files = select_sources(build_all)
    build_resources(aar_dirs, files)


if __name__ == "__main__":
    main()
