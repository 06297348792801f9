#!/bin/sh
# Stand-in for the TCM product's runTCM.sh, which can't be had: it answers -w
# with the install location, the folder above TCM/, ending in /.
if [ "$1" = "-w" ]; then
  echo "$(dirname "$(dirname "$(readlink -f "$0")")")/"
else
  echo "TCM stand-in: only -w is answered" >&2
  exit 1
fi
