#!/usr/bin/env bash
# Starts the app: HomeActivity under Robolectric against the server stand-in (stubs/server) on a free
# local port; prints what the screen shows and writes screenshots under target/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
