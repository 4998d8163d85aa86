#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR listed in target/aars.txt (its classes into
# target/classes, its res/ for aapt), then aapt makes R.java for the app and the AARs that have R.
set -e
out=target/aar gen=target/generated-sources/r
rm -rf $out $gen && mkdir -p $out $gen target/classes
res=() pkgs=()
for aar in $(tr : ' ' < target/aars.txt); do
  d=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d target/classes
  if [ -d $d/res ]; then
    # aapt v1 knows <item type="id">, not <id>
    grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
    res+=(-S $d/res)
  fi
  [ ! -s $d/R.txt ] || pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $gen -F target/app.ap_
