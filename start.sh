#!/usr/bin/env bash
# Starts the app under Robolectric (the host) with the site replacement, prints the main screen and
# writes target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
