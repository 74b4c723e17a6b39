#!/usr/bin/env bash
# Unpacks the AAR libraries (classes onto the class path, res/ for aapt), then lets Debian's aapt
# compile the app's and the libraries' resources into R.java and target/resources.ap_, and tells
# Robolectric where they are.
set -euo pipefail
target=target
rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
res=() packages=()
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$f")
  case "$name" in
    androidx.test*) out="$target/test-classes" ;;
    *) out="$target/classes" ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$OLDPWD/$jar")
  done
  if [ -d "$dir/res" ] && [ "$out" = "$target/classes" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f "$target/classes/META-INF/"*.SF
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.ixtalor.novikovmaxim.cellulailer
PROPS
