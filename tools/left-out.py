#!/usr/bin/env python3
"""Recomputes left-out.txt for the growing build: runs `mvn clean compile`, adds the files that fail to
left-out.txt (with their first compiler messages), and repeats until the build passes.
  tools/left-out.py --keep --noclosure   start from the current list (the list only grows)
  tools/left-out.py --fresh --noclosure  start from an empty list (the list can shrink; ~30 rounds)
Without --noclosure, files that use a left-out file (by import or same-package name) are left out at
once as well, which converges faster but leaves out more than needed."""
import os,re,subprocess,sys,json,collections
root=os.path.dirname(os.path.dirname(os.path.abspath(__file__))); src=root+'/src/main/java'

def scan():
    files={};pkgof={};defs={}
    for base in (src, root+'/stubs/java'):
      for dp,dn,fn in os.walk(base):
        for f in fn:
            if not f.endswith(('.java','.kt')): continue
            p=os.path.join(dp,f); rel=os.path.relpath(p,base)
            s=open(p,encoding='utf-8',errors='replace').read()
            m=re.search(r'^\s*package\s+([\w.]+)',s,re.M); pkg=m.group(1) if m else ''
            files[rel]=s; pkgof[rel]=pkg
            for m in re.finditer(r'^(?:[\w@() ]*?)(?:class|interface|enum|object)\s+(\w+)',s,re.M):
                defs.setdefault(pkg+'.'+m.group(1),rel)
            if f.endswith('.kt'):
                jn=re.search(r'@file:JvmName\("(\w+)"\)',s)
                defs.setdefault(pkg+'.'+(jn.group(1) if jn else os.path.splitext(f)[0].replace('.','_')+'Kt'),rel)
                for m in re.finditer(r'^(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)',s,re.M):
                    defs.setdefault(pkg+'.'+m.group(1),rel)
    bypkg=collections.defaultdict(dict)
    for fq,rel in defs.items():
        pk,_,n=fq.rpartition('.'); bypkg[pk][n]=rel
    deps={}
    for rel,s in files.items():
        d=set(); pkg=pkgof[rel]
        for m in re.finditer(r'^\s*import\s+(?:static\s+)?([\w.]+)(\.\*)?',s,re.M):
            fq=m.group(1)
            if m.group(2):
                d.update(bypkg.get(fq,{}).values()); 
                if fq in defs: d.add(defs[fq])
                continue
            parts=fq.split('.')
            for i in range(len(parts),0,-1):
                c='.'.join(parts[:i])
                if c in defs: d.add(defs[c]); break
        ids=set(re.findall(r'\b([A-Za-z_]\w*)\b',s))
        for n,r in bypkg.get(pkg,{}).items():
            if n in ids: d.add(r)
        for m in re.finditer(r'\b((?:[a-z]\w*\.)+[A-Z]\w*)',s):
            if m.group(1) in defs: d.add(defs[m.group(1)])
        d.discard(rel); deps[rel]=d
    return files,deps
def rdeps(deps):
    r=collections.defaultdict(set)
    for a,bs in deps.items():
        for b in bs: r[b].add(a)
    return r
def build():
    p=subprocess.run(['mvn','-B','-o','-q','clean','compile'],cwd=root,capture_output=True,text=True)
    out=p.stdout+p.stderr
    open(os.path.join(root,'target','last-build.log'),'w').write(out)
    bad=collections.Counter(); msgs=collections.defaultdict(list)
    errlines='\n'.join(l for l in out.splitlines() if '[ERROR]' in l or l.startswith('e: '))
    for m in re.finditer(r'(?:file://)?'+re.escape(root)+r'/target/src/(\S+?\.(?:kt|java))[:\[](\S*)\s*(.*)',errlines):
        bad[m.group(1)]+=1
        if len(msgs[m.group(1)])<2: msgs[m.group(1)].append(m.group(3)[:150])
    return p.returncode,bad,msgs,out
def main():
    files,deps=scan(); rd=rdeps(deps)
    reasons={}
    keep_reason={}
    if os.path.exists(root+'/left-out.txt') and '--fresh' not in sys.argv:
        for l in open(root+'/left-out.txt'):
            if l.startswith('#') or not l.strip(): continue
            a=l.rstrip('\n').split('\t',1); keep_reason[a[0]]=a[1] if len(a)>1 else ''
    out=set()
    if '--keep' in sys.argv: out=set(k for k in keep_reason if k in files)
    def closure(start):
        st=list(start); 
        while st:
            x=st.pop()
            for y in rd.get(x,()):
                if y not in out:
                    out.add(y); reasons.setdefault(y,'uses '+x.rsplit('/',1)[-1]+', which is left out'); st.append(y)
    if '--noclosure' not in sys.argv: closure(set(out))
    rnd=0
    while True:
        rnd+=1
        write(files,out,reasons,keep_reason)
        rc,bad,msgs,log=build()
        print(f'round {rnd}: left out {len(out)}, rc={rc}, failing files {len(bad)}',flush=True)
        if rc==0: break
        if not bad:
            print(log[-3000:]); break
        new=set(bad)-out
        for f in new: reasons[f]='; '.join(msgs[f])[:200] or 'compile errors'
        out|=new
        if '--noclosure' not in sys.argv: closure(new)
    write(files,out,reasons,keep_reason)
def write(files,out,reasons,keep_reason):
    with open(root+'/left-out.txt','w') as f:
        f.write('# Files of src/main/java left out of the build, one a line: path, a tab, the reason.\n')
        for x in sorted(out):
            r=reasons.get(x) or keep_reason.get(x) or 'compile errors'
            f.write(f'{x}\t{r}\n')
main()
