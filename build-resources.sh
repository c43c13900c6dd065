#!/bin/bash
# Android resource step of the Maven build (generate-sources), with Debian's aapt 1:
# puts the classes of the AARs that Maven copied to target/aars on the class path (target/classes),
# compiles the app's and the libraries' resources into target/resources.ap_ with an R class for
# each library package (the app keeps its own R.java), makes the stand-in server's certificate,
# the hosts file that points the servers' names at this machine, and Robolectric's
# test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
packages=""
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ]; then
        # aapt 1 rejects <id name="x"/> in values
        find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${packages#:}"
rm "$T/generated-sources/r/gov/talteren/dabus2/R.java"

if [ ! -f "$T/stub-trust.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=localhost \
        -ext SAN=dns:localhost,dns:api.thebus.org,ip:127.0.0.1 -validity 3650 \
        -storetype PKCS12 -keystore "$T/stub-server.p12" -storepass changeit
    keytool -exportcert -alias stub -keystore "$T/stub-server.p12" -storepass changeit -file "$T/stub.cer"
    keytool -importcert -noprompt -alias stub -file "$T/stub.cer" \
        -storetype PKCS12 -keystore "$T/stub-trust.p12" -storepass changeit
fi
echo "127.0.0.1 localhost api.thebus.org" > "$T/hosts"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=gov.talteren.dabus2
PROPS
