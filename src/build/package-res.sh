#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt into an .ap_ for Robolectric, giving every resource the number R.java gives it.
# Usage: package-res.sh TARGET_DIR APK
set -euo pipefail
cd "$(dirname "$0")/../.."
target=$1 apk=$2
gen=$target/res-public/values
mkdir -p "$gen"
# R.java -> "type name id" lines (styleables and the one non-ASCII id left out; style names take '.' for '_')
awk '/public static final class [a-z]+ \{/ { type=$5; next }
	type != "" && type != "styleable" && /public static final int [A-Za-z0-9_]+=0x/ {
		split($5, kv, "="); sub(/;$/, "", kv[2]); name=kv[1]
		if (type == "style") gsub(/_/, ".", name)
		print type, name, kv[2] }' src/main/java/com/example/agan/R.java > "$target/r-entries.txt"
# an id is public only when a values file defines it
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1 == "id" { printf "\t<item type=\"id\" name=\"%s\"/>\n", $2 }' "$target/r-entries.txt"
  echo '</resources>'; } > "$gen/ids.xml"
# names res/ defines: file names, and names in values files
defined=$target/res-defined.txt
{ for d in src/main/res/*/; do t=$(basename "$d"); t=${t%%-*}
	[ "$t" = values ] && continue
	for f in "$d"*; do [ -f "$f" ] && { n=$(basename "$f"); echo "$t ${n%%.*}"; }; done; done
  cat src/main/res/values*/*.xml 2>/dev/null | tr '\n' ' ' \
	| grep -oE '<(string|color|dimen|style|attr|bool|integer|string-array|integer-array|array)\s[^>]*name="[^"]+"' \
	| sed -E 's/^<([a-z-]+)\s.*name="([^"]+)"$/\1 \2/; s/^(string-array|integer-array) /array /'
  awk '$1 == "id" { print "id", $2 }' "$target/r-entries.txt"; } | sort -u > "$defined"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR == FNR { d[$1 " " $2] = 1; next } d[$1 " " $2] { printf "\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' "$defined" "$target/r-entries.txt"
  echo '</resources>'; } > "$gen/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$target/res-public" --auto-add-overlay \
	-I /usr/share/android-framework-res/framework-res.apk -F "$apk"
