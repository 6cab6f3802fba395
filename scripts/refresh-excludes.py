#!/usr/bin/env python3
"""Run from the project root: finds the fixpoint set of .java files that compile
(javac, no sourcepath; src/main/java and the Java stand-ins in stubs/) and rewrites
pom.xml's <excludes> to exactly the rest.
Usage: python3 scripts/refresh-excludes.py [--dry]   (--dry only prints the counts)"""
import os, re, subprocess, sys, tempfile, glob
root = os.getcwd()
dry = '--dry' in sys.argv
tmp = tempfile.mkdtemp(prefix='fp-')
cpf = os.path.join(tmp, 'cp.txt')
subprocess.run(['mvn', '-o', '-q', 'dependency:build-classpath', f'-Dmdep.outputFile={cpf}', '-Dmdep.includeScope=test'], check=True, stdout=subprocess.DEVNULL)
cp = open(cpf).read().strip()
allf = sorted(p for p in glob.glob('src/main/java/**/*.java', recursive=True) if not re.search(r'\.\d+\.java$', p))
stubs = sorted(glob.glob('stubs/**/*.java', recursive=True))
pieces = sorted(p for p in glob.glob('src/main/java/**/*.java', recursive=True) if re.search(r'\.\d+\.java$', p))
cur = list(allf) + stubs; bad = []
for it in range(40):
    lst = os.path.join(tmp, 'files.txt'); open(lst, 'w').write('\n'.join(cur) + '\n')
    out = os.path.join(tmp, 'cls'); subprocess.run(['rm', '-rf', out]); os.makedirs(out)
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none', '-implicit:none',
                        '-sourcepath', '/nonexistent', '-d', out, '-cp', cp, '@' + lst], capture_output=True, text=True)
    errs = sorted(set(re.findall(r'^(src/main/java/[^:]+\.java):\d+: error', r.stdout + r.stderr, re.M)))
    print(f'iter {it}: {len(cur)} files, {len(errs)} with errors', file=sys.stderr)
    if not errs: break
    bad += errs; s = set(errs); cur = [c for c in cur if c not in s]
excl = sorted(p[len('src/main/java/'):] for p in bad + pieces if p.startswith('src/main/java/'))
stubbad = [p for p in bad if not p.startswith('src/main/java/')]
if stubbad: print('STUB FILES WITH ERRORS:', stubbad)
print(f'compiling: {len(cur)}  excluded: {len(excl)}')
if not dry:
    pom = open('pom.xml').read()
    body = '\n'.join(f'            <exclude>{e}</exclude>' for e in excl)
    pom = re.sub(r'(<excludes>\n).*?(\n\s*</excludes>)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
