#!/usr/bin/env bash
# Maven calls this in generate-sources (exec-maven-plugin), after maven-dependency-plugin
# (build-classpath) has written the paths of every AAR, direct and transitive, to <aar list>.
#  1. unpacks each AAR to <aar dir>/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes, which is on the class path of kotlinc, javac and surefire;
#  2. runs Debian's aapt (v1) over src/main/res + every AAR's res/: R.java for the app package and
#     for each library package that has resources, plus the resources apk (binary manifest,
#     resources.arsc, assets) that Robolectric loads through test_config.properties.
# Usage: android-prebuild.sh <app package> <src/main> <aar list> <aar dir> <classes dir> <R.java dir> <apk>
set -euo pipefail
pkg=$1 main=$2 aar_list=$3 aar_dir=$4 classes=$5 rdir=$6 apk=$7
fw=/usr/share/android-framework-res/framework-res.apk

if command -v unzip >/dev/null 2>&1; then
  extract() { unzip -qo "$1" -d "$2"; }
else
  extract() { mkdir -p "$2" && (cd "$2" && "${JAVA_HOME:-/usr}/bin/jar" xf "$1"); }
fi

rm -rf "$aar_dir"
mkdir -p "$aar_dir" "$classes"
IFS=: read -r -a aars < "$aar_list" || true  # no trailing newline
for f in "${aars[@]}"; do
  d="$aar_dir/$(basename "$f" .aar)"
  extract "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$classes"; fi
  done
done

# -S: the app's res first (it wins), then each AAR that has resources (overlays).
# --extra-packages: every AAR that has resources or a non-empty R.txt (as the Android Gradle
# plugin does: a library's classes may use its own R class for its dependencies' resources).
res_args=(-S "$main/res")
extra=()
for d in "$aar_dir"/*/; do
  has_res=false
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then has_res=true; res_args+=(-S "${d}res"); fi
  if $has_res || [ -s "${d}R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)")
  fi
done
extra_joined=$(printf '%s\n' "${extra[@]}" | grep -vx -e "$pkg" -e '' | sort -u | paste -sd: -)

asset_args=()
if [ -d "$main/assets" ]; then asset_args=(-A "$main/assets"); fi

rm -rf "$rdir"
mkdir -p "$rdir" "$(dirname "$apk")"
echo "aapt: extra packages $extra_joined"
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" \
  -I "$fw" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --extra-packages "$extra_joined" \
  -J "$rdir" \
  -F "$apk"
