#!/usr/bin/env bash
# Builds target/resources.ap_ from src/main/res with every id pinned to the value in the committed R.java,
# extracts the androidx.test monitor classes for the tests and makes the backend stand-in's TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
R=src/main/java/com/draverel/owner/R.java
gen=target/generated-res/values
mkdir -p "$gen"
# names defined under res/, as type/name
defined=$( { for d in src/main/res/*/; do t=$(basename "$d"); t=${t%%-*}; [ "$t" = values ] && continue
             for f in "$d"*; do [ -e "$f" ] && n=$(basename "$f") && echo "$t/${n%%.*}"; done; done
           grep -ohE '<(string|color|dimen|style|attr|string-array|integer-array|array|declare-styleable)[^>]* name="[^"]+"' src/main/res/values*/*.xml 2>/dev/null \
             | sed -E 's/<(string-array|integer-array)/<array/; s/<([a-z-]+)[^>]* name="([^"]+)"/\1\/\2/; s/\./_/g'
         } | sort -u )
awk -v defined="$defined" '
  BEGIN { n = split(defined, a, "\n"); for (i = 1; i <= n; i++) have[a[i]] = 1
          print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" > "'"$gen"'/public.xml"
          print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" > "'"$gen"'/ids.xml" }
  /public static final class/ { type = $5 }
  /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
    name = $5; id = $7; sub(/;/, "", id)
    if (type == "styleable") next
    if (type == "id") print "  <item type=\"id\" name=\"" name "\"/>" > "'"$gen"'/ids.xml"
    else if (!((type "/" name) in have)) next
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id > "'"$gen"'/public.xml" }
  END { print "</resources>" > "'"$gen"'/public.xml"; print "</resources>" > "'"$gen"'/ids.xml" }' "$R"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S target/generated-res --auto-add-overlay \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
[ ! -f target/aar/monitor-1.8.0.aar ] || (cd target/aar && unzip -o -q monitor-1.8.0.aar classes.jar)
[ -f target/backend.p12 ] || keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=sms.example -ext san=dns:sms.example,dns:api.example,dns:server.example,dns:service.example -storetype PKCS12 -keystore target/backend.p12 \
  -storepass backend -keypass backend >/dev/null 2>&1
