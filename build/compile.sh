#!/bin/bash
# Compiles the app (Kotlin, then Java) under a lock, so that only one compile runs at a time.
# The full log goes to /tmp/compile-latest.log (and a per-run copy whose path is printed); paths in it
# are those under src/main/java.
cd "$(dirname "$0")/.." || exit 1
exec 9>/tmp/compile.lock
flock 9
log=/tmp/compile-$(date +%H%M%S)-$$.log
{ echo "# compile started $(date '+%F %T')"; mvn -o -B -pl app compile 2>&1; echo "# exit $?"; } \
  | sed "s#$PWD/app/target/sources/#$PWD/src/main/java/#g" > "$log"
cp "$log" /tmp/compile-latest.log
grep -cE '^\[ERROR\] (file:)?/' "$log" | sed 's/^/errors: /'
echo "log: $log"
