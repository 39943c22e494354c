#!/usr/bin/env bash
# android-libs, phase generate-resources (exec-maven-plugin), after maven-clean-plugin has emptied
# <build dir>/aar-files and maven-dependency-plugin has copied every AAR there (<groupId>.<artifactId>-<version>.aar).
#   usage: unpack-aars.sh <build dir>
# Redone from scratch on every build (about 2 s), so a changed or removed AAR never leaves stale classes behind.
# For each AAR:
#   - unzip it into <build dir>/aars/<groupId>.<artifactId>-<version>/;
#   - make its res/ palatable to aapt v1 (AARs are built by aapt2, which accepts more);
#   - unzip its classes.jar and libs/*.jar into <build dir>/classes (this module's output = a class path entry).
set -euo pipefail
OUT=${1:?build dir}
AARS=$OUT/aars
CLASSES=$OUT/classes

extract() { # zip dest
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$AARS" "$CLASSES"
mkdir -p "$AARS" "$CLASSES"
n=0
for aar in "$OUT"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  dir=$AARS/$(basename "$aar" .aar)
  mkdir -p "$dir"; extract "$aar" "$dir"; n=$((n+1))
  if [ -d "$dir/res" ]; then
    # values: <id name="x"/> is aapt2 shorthand for <item type="id" name="x"/>;
    #         a declare-styleable may not give a format to a framework attr (<attr format=".." name="android:x"/>)
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # layouts etc.: aapt v1 can't resolve a forward "@id/x" whose "@+id/x" comes later in the same file
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$CLASSES"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$CLASSES"; done
done
# (the classes.jars' META-INF/*.kotlin_module files must stay: kotlinc needs them to find top-level functions)
echo "unpack-aars: $n AAR(s) unpacked into $AARS, classes in $CLASSES"
