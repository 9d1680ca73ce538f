#!/bin/sh
# Puts the classes of every AAR in $1 into the class folder $2: Maven puts no AAR on a class path.
set -e
mkdir -p "$2"
for aar in "$1"/*.aar; do
	dir="$aar.d"
	mkdir -p "$dir"
	(cd "$dir" && jar xf "$aar" classes.jar)
	(cd "$2" && jar xf "$dir/classes.jar")
done
