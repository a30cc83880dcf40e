#!/bin/sh
# Starts the replacement of the app's backend for local runs (server.py) on 127.0.0.1 ports 80 and 443.
# Makes run/cert.pem, run/key.pem and run/truststore.p12 (password changeit) when absent or older than hosts.
set -e
cd "$(dirname "$0")"
mkdir -p run
if [ ! -f run/cert.pem ] || [ ! -f run/key.pem ] || [ hosts -nt run/cert.pem ]; then
    SAN=$(awk '!/^#/ && NF >= 2 { printf "%sDNS:%s", (n++ ? "," : ""), $2 }' hosts)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=local backend" \
        -addext "subjectAltName=$SAN" -keyout run/key.pem -out run/cert.pem 2>/dev/null
    rm -f run/truststore.p12
fi
if [ ! -f run/truststore.p12 ]; then
    keytool -importcert -noprompt -alias backend -file run/cert.pem -storetype PKCS12 \
        -keystore run/truststore.p12 -storepass changeit >/dev/null 2>&1
fi
if [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null; then
    echo "backend already running (pid $(cat run/server.pid))"
    exit 0
fi
: > run/backend.log
nohup python3 server.py >> run/backend.log 2>&1 &
echo $! > run/server.pid
i=0
while [ $i -lt 50 ]; do
    if python3 -c "import urllib.request; urllib.request.urlopen('http://127.0.0.1/api/setting/index', timeout=1)" 2>/dev/null; then
        echo "backend started (pid $(cat run/server.pid), log $(pwd)/run/backend.log)"
        exit 0
    fi
    if ! kill -0 "$(cat run/server.pid)" 2>/dev/null; then
        break
    fi
    i=$((i + 1))
    sleep 0.2
done
echo "backend did not start; see $(pwd)/run/backend.log" >&2
tail -n 20 run/backend.log >&2
exit 1
