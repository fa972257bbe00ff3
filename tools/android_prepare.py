#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Copies the sources named in sources.list (root of the project) into target/selected-src.
   A line names a path under src/main/java: a file, a directory (its files only, one package),
   or a directory ending in /** (everything under it). A line starting with ! leaves a path out.
   Blank lines and lines starting with # are ignored.
2. Unpacks every AAR that Maven resolved (target/aars-runtime.txt, target/aars-test.txt):
   classes.jar and libs/*.jar go into target/classes (test-only AARs into target/test-classes),
   res and assets are kept for aapt.
3. Runs Debian's aapt (v1) over src/main/res and the AARs' res: R.java for the app package and
   each library package, and target/resources.ap_ that Robolectric reads.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
JAVA = os.path.join(BASE, "src", "main", "java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def select_sources():
    out = os.path.join(TARGET, "selected-src")
    shutil.rmtree(out, ignore_errors=True)
    chosen, dropped = set(), set()

    def expand(entry):
        recursive = entry.endswith("/**")
        path = os.path.join(JAVA, entry[:-3] if recursive else entry)
        if os.path.isfile(path):
            return {path}
        if not os.path.isdir(path):
            sys.exit("sources.list: no such path: " + entry)
        if recursive:
            return {os.path.join(d, f) for d, _, fs in os.walk(path) for f in fs}
        return {os.path.join(path, f) for f in os.listdir(path) if os.path.isfile(os.path.join(path, f))}

    with open(os.path.join(BASE, "sources.list")) as f:
        for line in f:
            line = line.strip()
            if not line or line.startswith("#"):
                continue
            if line.startswith("!"):
                dropped |= expand(line[1:].strip())
            else:
                chosen |= expand(line)
    for src in sorted(chosen - dropped):
        if not src.endswith((".java", ".kt")):
            continue
        dst = os.path.join(out, os.path.relpath(src, JAVA))
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copyfile(src, dst)
    os.makedirs(out, exist_ok=True)


def read_list(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")] if text else []


def fix_resources(res):
    """aapt v1 rejects some newer AAR resource syntax; fix the unpacked copy."""
    ids = set()
    for path in glob.glob(os.path.join(res, "**", "*.xml"), recursive=True):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        new = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", new)
        new = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", r"<attr \1", new)
        ids.update(re.findall(r"@\+id/([A-Za-z0-9_]+)", new))
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    if ids:
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        with open(os.path.join(res, "values", "zz_declared_ids.xml"), "w") as f:
            f.write("<resources>\n")
            for i in sorted(ids):
                f.write('  <item type="id" name="%s"/>\n' % i)
            f.write("</resources>\n")


def unpack_aars():
    runtime = read_list("aars-runtime.txt")
    test = [a for a in read_list("aars-test.txt") if a not in runtime]
    libs = []  # (res dir, assets dir, package)
    for aar, dest_classes in [(a, "classes") for a in runtime] + [(a, "test-classes") for a in test]:
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(TARGET, "aars", name)
        if not os.path.isdir(unpacked):
            with zipfile.ZipFile(aar) as z:
                z.extractall(unpacked)
            if os.path.isdir(os.path.join(unpacked, "res")):
                fix_resources(os.path.join(unpacked, "res"))
        classes_dir = os.path.join(TARGET, dest_classes)
        os.makedirs(classes_dir, exist_ok=True)
        jars = [os.path.join(unpacked, "classes.jar")] + glob.glob(os.path.join(unpacked, "libs", "*.jar"))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith(".class") and not member.startswith("META-INF/"):
                            z.extract(member, classes_dir)
        manifest = os.path.join(unpacked, "AndroidManifest.xml")
        package = None
        if os.path.exists(manifest):
            m = re.search(r"package=\"([^\"]+)\"", open(manifest, encoding="utf-8").read())
            package = m.group(1) if m else None
        res = os.path.join(unpacked, "res")
        has_res = os.path.isdir(res) and any(os.scandir(res))
        if dest_classes == "classes":
            libs.append((res if has_res else None, os.path.join(unpacked, "assets"), package))
    return libs


def run_aapt(libs):
    r_out = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    assets = os.path.join(TARGET, "merged-assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for _, lib_assets, _ in libs:
        if os.path.isdir(lib_assets):
            shutil.copytree(lib_assets, assets, dirs_exist_ok=True)
    own_assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(own_assets):
        shutil.copytree(own_assets, assets, dirs_exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK, "-S", os.path.join(BASE, "src", "main", "res")]
    for res, _, _ in libs:
        if res:
            cmd += ["-S", res]
    cmd += ["-A", assets, "-J", r_out, "-F", os.path.join(TARGET, "resources.ap_")]
    packages = []
    for res, _, package in libs:
        if res and package and package not in packages:
            packages.append(package)
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")


def main():
    os.makedirs(TARGET, exist_ok=True)
    select_sources()
    run_aapt(unpack_aars())


if __name__ == "__main__":
    main()
