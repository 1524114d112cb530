#!/bin/sh
# Records that LaunchPgm ran it, and with which arguments, in hello.log beside it.
echo "$(date) ran with: $*" >> "$(dirname "$0")/hello.log"
