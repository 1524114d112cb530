#!/bin/sh
# Records each run and its arguments in hello.log beside it.
echo "$(date) ran with: $*" >> "$(dirname "$0")/hello.log"
