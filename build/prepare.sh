#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, makes R and the
# resources apk with Debian's aapt, writes Robolectric's test_config.properties, and makes the
# backend stand-in's TLS certificate, the trust store and the hosts file that point the backend's
# names at this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
T=$base/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
HOSTS="api.example api.backend.example api.crm.example api.material.example api.material-service.example api.host.example static.backend.example"
PACKAGES=android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.cardview:com.bumptech.glide:com.blankj.utilcode

rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tls" "$T/assets"
res_args=()
runtime=$(cat "$T/aar-runtime.txt")

# $1: colon-separated AAR paths, $2: class folder, $3: collect res (1) or not
unpack() {
    local aar dir jar
    IFS=: read -ra aars <<< "$1"
    for aar in "${aars[@]}"; do
        [ -n "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-8)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ "$3" = 1 ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
        fi
    done
}
unpack "$runtime" "$T/classes" 1
test_only=""
IFS=: read -ra all_test <<< "$(cat "$T/aar-test.txt")"
for aar in "${all_test[@]}"; do
    case ":$runtime:" in *":$aar:"*) ;; *) test_only="$test_only:$aar" ;; esac
done
unpack "$test_only" "$T/test-classes" 0

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PACKAGES" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixlevia.access
PROPS

# The backend stand-in answers under the code's own names: they all resolve to this machine and
# its self-signed certificate is trusted by the test JVM.
echo "127.0.0.1 localhost $HOSTS" > "$T/tls/hosts"
if [ ! -f "$T/tls/trust.p12" ]; then
    san=$(echo "$HOSTS localhost" | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
        -ext "SAN=$san" -keystore "$T/tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore "$T/tls/server.p12" -storepass changeit -file "$T/tls/backend.cer"
    keytool -importcert -noprompt -alias backend -file "$T/tls/backend.cer" -keystore "$T/tls/trust.p12" \
        -storetype PKCS12 -storepass changeit
fi
