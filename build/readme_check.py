#!/usr/bin/env python3
"""Exits 1 unless README.md names every file of build/excluded-sources.txt by its path (run from the project's root)."""
import sys

readme = open("README.md", encoding="utf-8").read()
paths = [l.strip() for l in open("build/excluded-sources.txt", encoding="utf-8")
         if l.strip() and not l.startswith("#")]
missing = [p for p in paths if "`" + p + "`" not in readme]
for p in missing:
    print("not in README.md:", p)
print(f"{len(paths) - len(missing)} of {len(paths)} listed-out files named in README.md")
sys.exit(1 if missing else 0)
