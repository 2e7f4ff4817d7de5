#!/bin/bash
# Run by Maven before compiling: puts the classes of the AARs that Maven copied into target/aar on
# the class path, makes R and target/resources.ap_ with aapt, and points Robolectric at them.
set -e
cd "$(dirname "$0")"
res=()
for scope in main test; do
  classes=target/classes
  [ $scope = test ] && classes=target/test-classes
  for aar in target/aar/$scope/*.aar; do
    dir=target/aar/x/$(basename "$aar" .aar)
    mkdir -p "$dir" $classes
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    # androidx.core is here for its classes alone; its res would clash with support-compat's.
    [ $scope = main ] && [ -d "$dir/res" ] && [[ $dir != */androidx.* ]] && res+=(-S "$dir/res")
  done
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J target/generated-sources/r \
  -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:com.shawnlin.numberpicker
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
END
