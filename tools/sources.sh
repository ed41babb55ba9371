#!/bin/sh
# Copies src/main/java to target/src-main, leaving out the first-commit files listed in
# tools/left-out.txt (paths under src/main/java) that do not compile yet, and adds the
# stand-ins' sources from stubs/*/java.
set -e
cd "$(dirname "$0")/.."
rm -rf target/src-main; mkdir -p target; cp -r src/main/java target/src-main
# the stand-ins for outside SDKs (stubs/<name>/java) compile with the app
for d in stubs/*/java; do [ -d "$d" ] && cp -r "$d/." target/src-main/; done
grep -v '^#' tools/left-out.txt | while read -r f; do [ -n "$f" ] && rm -f "target/src-main/$f"; done
exit 0
