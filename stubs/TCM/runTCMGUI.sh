#!/bin/sh
# Stand-in for the TCM product's runTCMGUI.sh, which can't be had: it answers as runTCM.sh does.
exec "$(dirname "$(readlink -f "$0")")/runTCM.sh" "$@"
