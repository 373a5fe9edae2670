#!/usr/bin/env bash
# Sets up the printers: installs and starts the real CUPS print server and adds two raw queues,
# Zebra_LP2844 (the default) and HP_LaserJet_1200, to a raw printer at 127.0.0.1:9100.
set -euo pipefail
if ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null
	then
	apt-get update -q
	apt-get install -y --no-install-recommends cups cups-bsd
	fi
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 1 30)
	do
	lpstat -r 2>/dev/null | grep -q "is running" && break
	sleep 1
	done
lpadmin -p Zebra_LP2844 -E -v socket://127.0.0.1:9100 -m raw
lpadmin -p HP_LaserJet_1200 -E -v socket://127.0.0.1:9100 -m raw
lpadmin -d Zebra_LP2844
