#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin (see pom.xml).
#   main: unpack the AARs, link the resources with aapt (R.java + resources.ap_), compile Kotlin
#         (synthetic views plugin) and then Java into target/classes.
#   test: compile src/test, src/start and stubs/host into target/test-classes and write the
#         Robolectric test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
KOTLINC=$(ls $T/kotlinc/*.jar | grep -v android-extensions | tr '\n' ':')
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

kotlinc() { # out classpath sources...
  local out=$1 cp=$2; shift 2
  java -Xmx2g -cp "$KOTLINC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -jvm-target 11 -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -nowarn -d "$out" -classpath "$cp" \
    -Xplugin=$T/kotlinc/android-extensions.jar \
    -P "plugin:org.jetbrains.kotlin.android:package=com.valrobex.speed" \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" "$@"
}
javac_all() { # out classpath dirs...
  local out=$1 cp=$2; shift 2
  local files; files=$(find "$@" -name '*.java' 2>/dev/null || true)
  [ -z "$files" ] || javac -nowarn -encoding UTF-8 --release 11 -d "$out" -cp "$cp" $files
}

if [ "$1" = main ]; then
  # Nothing to do when no source, resource or build file changed since the last main build.
  [ -f $T/classes/.built ] && [ -z "$(find src/main stubs/app build pom.xml -newer $T/classes/.built | head -1)" ] && exit 0
  rm -rf $T/generated-sources/r $T/classes
  mkdir -p $T/generated-sources/r $T/classes
  fresh=$(cmp -s $T/cp/aars.txt $T/aar-res/aars.txt || echo yes)
  [ -z "$fresh" ] || { rm -rf $T/aar-classes $T/aar-res; mkdir -p $T/aar-classes $T/aar-res; }
  RES_ARGS=() PKGS=()
  for aar in $(tr ':' ' ' < $T/cp/aars.txt); do
    name=$(basename "$aar" .aar); dir=$T/aar-res/$name
    if [ -n "$fresh" ]; then
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/aar-classes
      done
      # Three mends that let aapt link these libraries against the framework resources.
      [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#(<attr[^>]*)\s+format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} + \
        -o -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
      PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
  cp $T/cp/aars.txt $T/aar-res/aars.txt
  EXTRA=$(IFS=:; echo "${PKGS[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I $FRAMEWORK --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
  CP="$(cat $T/cp/jars.txt):$T/aar-classes"
  kotlinc $T/classes "$CP" src/main/java stubs/app/java $T/generated-sources/r
  javac_all $T/classes "$T/classes:$CP" src/main/java stubs/app/java $T/generated-sources/r
  touch $T/classes/.built
else
  mkdir -p $T/test-classes/com/android/tools
  CP="$T/classes:$(cat $T/cp/test-jars.txt):$T/aar-classes"
  SRC=$(ls -d src/test/java src/start/java stubs/host/java 2>/dev/null | tr "\n" " " || true)
  javac_all $T/test-classes "$CP" stubs/host/java
  if [ -n "$(find $SRC -name '*.kt' 2>/dev/null)" ]; then
    # test-parameter-injector carries Kotlin metadata newer than this compiler reads.
    kotlinc $T/test-classes "$T/test-classes:$(echo "$CP" | tr ':' '\n' | grep -v test-parameter-injector | paste -sd:)" $SRC
  fi
  javac_all $T/test-classes "$T/test-classes:$CP" src/test/java src/start/java
  cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valrobex.speed
EOF
fi
