#!/usr/bin/env bash
# Starts the backend stand-in (Backend.java, run from source with gson on its class path) on port
# 443 with the certificate that build/prepare.sh made. Maven starts it before the tests and ends it
# with the build.
cd "$(dirname "$0")/../.."
exec java -cp "$(cat target/gson-path.txt)" stubs/backend/Backend.java stubs/backend/seed target/tls/server.p12 target/backend
