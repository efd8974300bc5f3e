#!/usr/bin/env bash
# Starts the program as its users start it: builds it, starts the portal stand-in
# (stubs/java/portal, as the emulator's HTTP and HTTPS proxy) and runs the MIDlet in MicroEmulator's
# window. Without a display it starts Xvfb on :99 (watch it with a VNC server or take screenshots
# with `DISPLAY=:99 import -window root shot.png`). The processes it started end with the emulator.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORTAL_PORT:-18080}
t=$PWD/target
pass=changeit

mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile="$t/cp.txt"

# TLS material of the stand-in: a self-signed certificate naming every host the client uses
cert=$t/portal-cert
if [ ! -f "$cert/portal-trust.p12" ]; then
  rm -rf "$cert" && mkdir -p "$cert" # the tests make the key alone
  san=""
  for h in mobile.example mobile.portal.example mobile.app.example mobile.service.example \
           mobile.cellposition.example mobile.provider.example shop.example localhost; do
    san="${san:+$san,}DNS:$h"
  done
  keytool -genkeypair -noprompt -alias portal -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=mobile.example, OU=portal stand-in" -ext "SAN=$san,IP:127.0.0.1" \
    -storetype PKCS12 -keystore "$cert/portal-server.p12" -storepass $pass -keypass $pass
  keytool -exportcert -rfc -alias portal -keystore "$cert/portal-server.p12" -storepass $pass \
    -file "$cert/portal-cert.pem"
  keytool -importcert -noprompt -alias portal -file "$cert/portal-cert.pem" \
    -storetype PKCS12 -keystore "$cert/portal-trust.p12" -storepass $pass
fi

# the emulator's home: record stores, and a file system (config2.xml) with the roots of stubs/files
# and E: (the drive map: links write their landmark file to)
home=$t/mehome
mkdir -p "$home/.microemulator" "$home/fs/E:" "$home/sms/outbox" "$home/sms/inbox"
[ -d "$home/fs/Phone" ] || cp -r stubs/files/. "$home/fs/"
[ -f "$home/.microemulator/config2.xml" ] || cat > "$home/.microemulator/config2.xml" <<XML
<config><extensions><extension><className>org.microemu.cldc.file.FileSystem</className>
<properties><property name="fsRoot" value="$home/fs"/></properties></extension></extensions></config>
XML

# The phone: MicroEmulator's default device with the canvas at the top of its screen. The emulator
# shifts its paint origin by the canvas offset and leaves it shifted when a thread changes full
# screen mode during a paint (the MIDlet's transitions do, from the soft-key thread); at offset 0
# nothing is left shifted.
dev=$t/device/org/microemu/device/default
mkdir -p "$dev"
cat > "$dev/top-canvas.xml" <<XML
<device name="Phone" extends="device.xml"><display>
<paintable><x>0</x><y>0</y><width>176</width><height>198</height></paintable></display></device>
XML

# the phone's position: the JSR-179 stand-in's GPS positions (LOCATION_FILE= runs without the API)
# and the radio cell "id mcc mnc lac" (the portal's cell table answers 9999 with OFF)
loc=${LOCATION_FILE-stubs/positions.txt}
read -r cid mcc mnc lac <<< "${CELL:-9999 208 01 400}"
props=(-Dcom.nokia.mid.cellid="$cid" -Dcom.nokia.mid.countrycode="$mcc" -Dcom.nokia.mid.networkid="$mnc"
       -Dcom.nokia.mid.lac="$lac")
[ -z "$loc" ] || props+=(-Dmicroedition.location.version=1.0 -Dlocation.file="$(realpath "$loc")")

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM
# the stand-in keeps the accounts and activation tokens it learns in target/portal-state.txt
java -cp "$t/classes" -Dportal.keystore="$cert/portal-server.p12" -Dportal.storepass=$pass \
  -Dsms.outbox="$home/sms/outbox" -Dportal.state="$t/portal-state.txt" portal.PortalServer "$port" \
  > "$t/portal.log" 2>&1 &
pids+=($!)
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 1024x768x24 -nolisten tcp > /dev/null 2>&1 &
  pids+=($!)
  export DISPLAY=:99
  sleep 1
fi

# Java 17 turns repeated reflection into accessor classes the MIDlet class loader cannot load: keep it native
java -Duser.home="$home" -Dsun.reflect.inflationThreshold=2147483647 \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$port" \
  -Djavax.net.ssl.trustStore="$cert/portal-trust.p12" -Djavax.net.ssl.trustStorePassword=$pass \
  -Dsms.outbox="$home/sms/outbox" -Dsms.inbox="$home/sms/inbox" -Dsms.from="${SMS_FROM:-+15550001}" "${props[@]}" \
  -cp "$t/classes:$t/device:$(cat "$t/cp.txt")" org.microemu.app.Main --logCallLocation false \
  --device org/microemu/device/default/top-canvas.xml --quit \
  com.velsator.mobile.mymovies.VelsaTorMIDlet "$@" &
pids+=($!)
wait $!
