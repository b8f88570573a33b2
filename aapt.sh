# Unpacks the aars into target/classes and makes the resources apk and the libraries' R classes with aapt.
set -eu
cap=$1 res=(-S "$cap/res") pkgs=com.getcapacitor.android
mkdir -p target/classes target/r
for aar in target/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -d "$d/res" ] || continue
  grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/'
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -A "$cap/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -J target/r -F target/resources.ap_
rm target/r/com/jalratra/app/R.java
